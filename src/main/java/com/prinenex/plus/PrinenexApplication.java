/*
 * The process-wide Application performs all startup initialization in a fixed order. It first
 * stores itself for self(), then creates the LocationService and initializes the Baidu map SDK.
 * Next it sets up Fresco with a disk cache in an "images" directory under external storage and
 * with downsampling turned on. Finally, initLoder configures Universal Image Loader. Two image
 * libraries are therefore active at once, and each has its own disk cache.
 */
package com.prinenex.plus;

import android.graphics.Bitmap;
import android.os.Environment;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.dcloud.application.DCloudApplication;

import java.io.File;

public class PrinenexApplication  extends DCloudApplication {
	/**
	 * Assigned as the first step of onCreate, so self() returns null until the Application has
	 * been created.
	 */
	private static PrinenexApplication instance;
	public static PrinenexApplication self() {
		return instance;
	}

	/**
	 * Shared static display options that initLoder fills in, which also serve as the loader's
	 * defaults. They stay null until onCreate has run.
	 */
	public static DisplayImageOptions defaultOptions;
	public LocationService locationService;
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		/***
		 * 初始化定位sdk
		 */
		locationService = new LocationService(getApplicationContext());
		SDKInitializer.initialize(getApplicationContext());
		DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
				.setBaseDirectoryName("images")
				.setBaseDirectoryPath(Environment.getExternalStorageDirectory())
				.build();
		ImagePipelineConfig contig = ImagePipelineConfig.newBuilder(this)
				.setMainDiskCacheConfig(diskCacheConfig)
				//开启向下采样
				.setDownsampleEnabled(true)
				.build();

		Fresco.initialize(this, contig);
		// Must run after instance is set and before any ImageLoader.getInstance() display call,
		// because the loader needs init(config) first.
		initLoder();
	}

	private void initLoder() {
		defaultOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565) // 图片的解码类型
				.build();

		// Universal Image Loader keeps its disk cache in its own "/images" directory. Fresco's
		// cache uses a separate directory.
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "/images");
		// Nine worker threads serve load requests first in, first out. The memory cache is limited
		// to 13 percent of the app's available memory, while the unlimited disk cache has no size
		// cap and names files by the hash code of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(9)
				.threadPriority( 9)
				//线程队列的处理方式
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				//让内存里同一个url只缓存一个图片，防止重复加载图片造成oom
				.denyCacheImageMultipleSizesInMemory()
				//该方法设置内存最大的使用百分比
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) // 用URI的hashCode作为保存的文件名
				.defaultDisplayImageOptions(defaultOptions)
				.writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);

	}

}
