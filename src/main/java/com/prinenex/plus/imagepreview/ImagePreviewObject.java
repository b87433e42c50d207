package com.prinenex.plus.imagepreview;

import org.json.JSONArray;

/**
 * The hand-off from the web page to the image preview: the base64 thumbnail of the tapped image
 * and the URLs of all images.
 */
public class ImagePreviewObject {
    private String imageData;
    private JSONArray urlArrayList;

    public ImagePreviewObject(String imageData, JSONArray urlArrayList) {
        this.imageData = imageData;
        this.urlArrayList = urlArrayList;
    }

    public String getImageData() {
        return imageData;
    }

    public JSONArray getUrlArrayList() {
        return urlArrayList;
    }
}
