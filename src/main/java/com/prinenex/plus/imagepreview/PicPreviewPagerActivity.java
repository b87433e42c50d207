/*
 * Presents a full-screen, swipeable image viewer. Its URL list and a thumbnail string are read
 * from the static imagePreviewObject, and the URL to open first arrives as an intent extra from
 * startActivity. Each ViewPager page is a FrameLayout holding a PinchImageView and an
 * ImageLoadingView. GIF URLs load through Glide, and everything else loads through Universal Image
 * Loader with progress reporting. A tap closes the viewer, and a counter such as "2/5" follows the
 * selected page. Static helpers stamp a text watermark on a bitmap and write a bitmap to a file;
 * merge runs the two on a worker thread.
 */
package com.prinenex.plus.imagepreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.prinenex.plus.activity.PrineNexMainActivity;
import com.prinenex.plus.util.BitmapUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class PicPreviewPagerActivity extends Activity {

    /**
     * Intent extra key shared by startActivity, which writes the first URL, and onCreate, which
     * reads it back.
     */
    private static String PRIVIEW_IMAGEURI = "priview_imageuri";
    private ViewPager mViewpager;
    private Context context;
    private JSONArray sourceImageList;
    private String baseImageData;
    /**
     * Index of the opened URL in the list. The adapter compares against it so only that page shows
     * the thumbnail while the full image loads.
     */
    private int firstPosition;
    private String text;//页数
    private TextView pagerNumText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features such as FEATURE_NO_TITLE must be requested before content is added, so
        // this has to precede setContentView.
        setTransparent();
        setContentView(com.prinenex.insales.R.layout.activity_picpager_preview);
        context = this;
        mViewpager = findViewById(io.dcloud.feature.R.id.viewpager);
        pagerNumText = findViewById(com.prinenex.insales.R.id.pagerNumText);

        String initImageUrl = getIntent().getStringExtra(PRIVIEW_IMAGEURI);
        // imagePreviewObject must be set before this activity starts, because it is read here and
        // not taken from the intent. onDestroy clears it once the viewer finishes, so a recreated
        // viewer reads it again.
        baseImageData = imagePreviewObject.getImageData();
        sourceImageList = imagePreviewObject.getUrlArrayList();


        ArrayList<String> values = new ArrayList<String>();
        // The JSON array is copied to a list of strings only so indexOf can locate the opened URL.
        for (int i = 0; i < sourceImageList.length(); i++) {
            values.add(sourceImageList.optString(i));
        }

        //得到初始位置
        firstPosition = values.indexOf(initImageUrl);
        mViewpager.setAdapter(new ImagePreviewPagerAdapter(context, sourceImageList));
        // indexOf gives -1 for a URL not in the list. ViewPager clamps a negative item to 0, so
        // the first image shows, but no page then matches firstPosition and no thumbnail appears.
        mViewpager.setCurrentItem(firstPosition);
        // Gap between neighbouring pages while swiping, in pixels.
        mViewpager.setPageMargin(16);
        // With one image the counter is hidden. Otherwise it is 1-based; e.g. opening index 2 of 5
        // shows "3/5".
        if (sourceImageList.length() == 1) {
            pagerNumText.setVisibility(View.GONE);
        } else {
            pagerNumText.setVisibility(View.VISIBLE);
            text = String.format("%s/%s", mViewpager.getCurrentItem() + 1, sourceImageList.length());
            pagerNumText.setText(text);
        }

        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                text = String.format("%s/%s", position + 1, sourceImageList.length());
                pagerNumText.setText(text);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * 设置全透明
     */
    private void setTransparent() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent system bars and setStatusBarColor/setNavigationBarColor exist only from
        // Lollipop; older versions keep the default bars and only lose the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Layout flags let content extend under the status and navigation bars, so the image
            // can fill the whole screen behind the transparent bars.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 启动图片预览界面
     */
    public static void startActivity(Context context, String currentUrl) {
        Intent intent = new Intent(context, PicPreviewPagerActivity.class);
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        // The caller must set imagePreviewObject first, because onCreate reads it directly.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PRIVIEW_IMAGEURI, currentUrl);
        context.startActivity(intent);
    }


    /**
     * Inner class so its callbacks can reach finish(), firstPosition and baseImageData of the
     * enclosing activity.
     */
    class ImagePreviewPagerAdapter extends PagerAdapter {
        private JSONArray imgUrlList;
        private Context context;


        public ImagePreviewPagerAdapter(Context context, JSONArray imgUrlList) {
            this.context = context;
            this.imgUrlList = imgUrlList;
        }

        @Override
        public int getCount() {
            return imgUrlList.length();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            String content = imgUrlList.optString(position);//当前预览图片的地址
            FrameLayout frameLayout = new FrameLayout(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(layoutParams);//内部为图片加载视图和指示器视图设置  LayoutParams
            final PinchImageView imageView = new PinchImageView(context);
            imageView.setLayoutParams(layoutParams);
            // FIT_XY stretches the bitmap to the view's bounds.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            frameLayout.addView(imageView);//添加图片加载视图
            //单击图片事件
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            //长按图片事件
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d("PicPreview", "图片长按事件");
                    // Returning false leaves the long press unconsumed, so it only logs.
                    return false;
                }
            });
            final ImageLoadingView loadingIndicator = new ImageLoadingView(context);
            // Binds the indicator to the image view; the load callbacks below then drive it to
            // failed, completed or a progress fraction.
            loadingIndicator.setTargetView(imageView);
            //GIF 用 Glide 加载，其余用 ImageLoader 加载
            if (content.endsWith(".gif") || content.endsWith(".GIF")) {
                Glide.with(context)
                        .load(content)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                loadingIndicator.loadFaild();
                                // Returning false from a Glide listener lets Glide carry on with
                                // its normal handling, so on success it still sets the drawable
                                // into imageView itself.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                loadingIndicator.loadCompleted();
                                imageView.setHasPic(true);
                                return false;
                            }
                        })
                        .into(imageView);
            } else {
                ImageLoader.getInstance()
                        .displayImage(
                                content,
                                imageView,
                                PrineNexMainActivity.defaultOptions,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {
                                        if (firstPosition == position) {
                                            //先显示小图
                                            Bitmap thumbnail = BitmapUtils.stringToBitmap(baseImageData);
                                            imageView.setImageBitmap(thumbnail);
                                        }
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        loadingIndicator.loadFaild();
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        loadingIndicator.loadCompleted();
                                        imageView.setHasPic(true);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {

                                    }
                                }, new ImageLoadingProgressListener() {
                                    @Override
                                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                        // Multiplying by 1.0 forces floating-point division,
                                        // giving a fraction instead of integer 0. Example: 512 of
                                        // 2048 bytes gives 0.25.
                                        loadingIndicator.setProgress(current / (total * 1.0));
                                    }
                                });
            }

            // The page must be attached to the container here, because ViewPager does not add the
            // returned object itself.
            container.addView(frameLayout);
            return frameLayout;//返回当前的布局对象（FrameLayout）
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are rebuilt from scratch by instantiateItem, so destroying one just detaches
            // its FrameLayout.
            container.removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

    }


    /**
     * Static handoff of the preview data, set by the caller before launch and read in onCreate.
     */
    public static ImagePreviewObject imagePreviewObject;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed only to be recreated, e.g. on
        // rotation. The shared data survives that case and is dropped only when the viewer closes
        // for good.
        if (isFinishing()) {
            imagePreviewObject = null;
        }
        // Releases decoded bitmaps held in Universal Image Loader's shared in-memory cache. Images
        // viewed elsewhere may then be decoded again.
        ImageLoader.getInstance().clearMemoryCache();
    }


    private void merge(Bitmap mBitmap) {
        // Drawing and JPEG compression run on a plain background thread so the UI thread is not
        // blocked. The thread posts nothing back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "exampleerp.jpg");
                // A failure to create the file is only printed. save then opens the same path with
                // FileOutputStream and reports failure through its return value.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                String TEXT = "示例科技ERP专用";
                int TEXT_SIZE = 60;
                int color = Color.RED;//setTextColor
                float px = 0f;
                // The text is drawn at the left edge with its baseline at half the bitmap height;
                // e.g. an 800-pixel-tall bitmap gets a baseline at y 400. The source bitmap is not
                // recycled.
                Bitmap bitmap = addTextWatermark(mBitmap, TEXT, TEXT_SIZE, color, px, mBitmap.getHeight() / 2, false);
                save(bitmap, file, Bitmap.CompressFormat.JPEG, false);
            }
        }).start();
    }

    /**
     * Returns a watermarked copy, or null if the source is null or zero-sized or mark is null. x
     * and y give the text's left end and baseline.
     */
    public static Bitmap addTextWatermark(Bitmap source, String mark, int textSize, int color, float x, float y, boolean recycle) {
        if (!isEmptyBitmap(source) && mark != null) {
            // Drawing needs a mutable bitmap, so the text goes onto a mutable copy with the same
            // config and the source pixels stay unchanged.
            Bitmap bitmap = source.copy(source.getConfig(), true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Canvas canvas = new Canvas(bitmap);
            paint.setColor(color);
            paint.setTextSize(textSize);
            Rect bounds = new Rect();
            paint.getTextBounds(mark, 0, mark.length(), bounds);
            canvas.drawText(mark, x, y, paint);

            // The source is recycled only when asked and not already recycled, since the caller
            // may still need it.
            if (recycle && !source.isRecycled()) {
                source.recycle();
            }
            return bitmap;
        } else {
            return null;
        }
    }


    /**
     * Writes src to file at quality 100 and returns whether compress succeeded. It returns false
     * for an empty bitmap or when an IOException is caught.
     */
    public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format, boolean recycle) {
        if (isEmptyBitmap(src)) {
            return false;
        } else {
            boolean ret = false;
            // try-with-resources closes the buffered stream, which flushes it, on both the success
            // and the exception path.
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                ret = src.compress(format, 100, out);
                // Recycling happens only after compress has written the data. It is skipped if an
                // exception is thrown first.
                if (recycle && !src.isRecycled()) {
                    src.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("PicPreview", ret + "");
            return ret;
        }
    }

    public static boolean isEmptyBitmap(Bitmap src) {
        // Treats null or a zero width or height as empty; both helpers above use it as their
        // guard.
        return src == null || src.getWidth() == 0 || src.getHeight() == 0;
    }
}
