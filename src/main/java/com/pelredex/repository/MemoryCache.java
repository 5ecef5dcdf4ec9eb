package com.pelredex.repository;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    /**
     * 缓存 K 图片地址 V 图片
     */
    private Map<String, SoftReference<Bitmap>> cache = Collections
            .synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>(
                    10, 1.5f, true));

    /**
     * 从缓存中获取图片 若有 则获取 若没有 返回空
     * 
     * @param id
     * @return
     */
    public Bitmap get(String id) {
        if (!cache.containsKey(id))
            return null;
        SoftReference<Bitmap> ref = cache.get(id);
        return ref.get();
    }

    /**
     * 将指定图片加入到缓存中
     * 
     * @param id
     * @param bitmap
     */
    public void put(String id, Bitmap bitmap) {
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    /**
     * 清除缓存中所有图片
     */
    public void clear() {
        cache.clear();
    }
}
