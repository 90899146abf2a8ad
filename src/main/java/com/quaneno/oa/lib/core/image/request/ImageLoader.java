/*
 * Builds and runs a Glide image request from settings gathered through chained setters, each
 * returning this instance. display, into and displayInActivity go through displayWith, which skips
 * finishing activities and null views and takes the view's current size, while displayResized
 * takes an explicit size; both then reach applyRequest, which turns the fields into options, one
 * transformation and a cross-fade, and loads into the view or the held Target. Display calls write
 * viewWidth, viewHeight and scaleType back onto the instance, so a reused loader carries them into
 * later requests. loadUrl and preload only warm the cache and ignore these settings.
 */
package com.quaneno.oa.lib.core.image.request;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.quaneno.oa.lib.core.image.transform.BlurTransformation;
import com.quaneno.oa.lib.core.image.transform.BorderCircleTransformation;
import com.quaneno.oa.lib.core.image.transform.GrayscaleTransformation;

public class ImageLoader {
    private DiskCacheStrategy cacheStrategy = DiskCacheStrategy.ALL; //磁盘缓存策略
    private int viewWidth; //图片宽度
    private int viewHeight; //图片高度
    private ImageView.ScaleType scaleType; //缩放类型
    private int placeholderRes;  //占位图资源
    private int errorRes; //错误图资源
    private int cornerRadius = 0; //图片圆角
    private Object model; //load对象，可以直接加载图片资源，也可以加载图片链接

    private boolean blurEnabled = false; //是否模糊
    private boolean grayscaleEnabled = false; //是否灰度
    private boolean borderEnabled = false; //是否切边
    private Target<Drawable> target; //图片显示到target对象当中
    private int blurRadius = 25; //模糊半径
    /**
     * Border stroke width and color handed to BorderCircleTransformation; read only when
     * borderEnabled is set and no corner radius is set.
     */
    int borderWidth;
    int borderColor;

    public ImageLoader setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public ImageLoader setErrorRes(int errorRes) {
        this.errorRes = errorRes;
        return this;
    }

    public ImageLoader setPlaceholderRes(int placeholderRes) {
        this.placeholderRes = placeholderRes;
        return this;
    }

    public ImageLoader setModel(Object model) {
        this.model = model;
        return this;
    }

    public void display(Context context, ImageView imageView) {
        displayWith(context, Glide.with(context), imageView);
    }

    public ImageLoader setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    /**
     * Calls setBorder with width 0, so border mode stays enabled: the image is still cut to a
     * circle, but no ring is drawn because the transformation creates no stroke paint for width 0.
     */
    public ImageLoader clearBorder() {
        setBorder(0, 0xFF888888);
        return this;
    }

    public ImageLoader setBorder(int width, int color) {
        this.borderEnabled = true;
        this.borderWidth = width;
        this.borderColor = color;
        return this;
    }

    /**
     * Preloads url at width by height into Glide's caches with every disk cache strategy, without
     * reading or changing any field of this loader.
     */
    public void loadUrl(Context context, String url, int width, int height) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(context)
                .load(url)
                .apply(options)
                .preload(width, height);

    }

    /**
     * Unlike display, uses the given width and height as the override size instead of the view's
     * measured size; zero or negative values mean no override is applied.
     */
    public void displayResized(Context context, ImageView imageView, int width, int height) {
        RequestManager requestManager = Glide.with(context);
        this.viewWidth = width;
        this.viewHeight = height;
        applyRequest(requestManager, imageView, model);
    }

    public void displayInActivity(FragmentActivity activity, ImageView imageView) {
        displayWith(activity, Glide.with(activity), imageView);
    }

    private void displayWith(Context context, RequestManager requestManager, ImageView imageView) {

        // An Activity that is finishing gets no request; the instanceof test is false for a null
        // context, so the null check below still covers that case.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity != null && activity.isFinishing()) {
                return;
            }
        }

        if (imageView == null || context == null) {
            return;
        }
        // Before layout these are 0, which makes applyRequest skip the override and leaves sizing
        // to Glide's view target.
        viewWidth = imageView.getWidth();
        viewHeight = imageView.getHeight();

        applyRequest(requestManager, imageView, model);
    }

    private void applyRequest(RequestManager requestManager, ImageView imageView, Object model) {
        RequestBuilder<Drawable> requestBuilder = requestManager
                //设置展示对象，可以直接加载图片资源，也可以加载图片链接
                .load(model);

        //创建options
        BaseRequestOptions options = new RequestOptions();

        // Filled only while unset, so the first view's scale type is stored on this instance and
        // kept for later calls.
        if (scaleType == null) {
            //设置默认缩放类型
            scaleType = imageView.getScaleType();
        }
        //图片图缓存策略
        if (cacheStrategy != null) {
            options = options.diskCacheStrategy(cacheStrategy);
        }
        //占位图
        if (placeholderRes > 0) {
            options = options.placeholder(placeholderRes);
        }
        //失败图
        if (errorRes > 0) {
            options = options.error(errorRes);
        }
        // Both sides must be positive; a 0 from an unmeasured view leaves the request without an
        // override.
        if (viewWidth > 0 && viewHeight > 0) {
            options = options.override(viewWidth, viewHeight);
        }

        // Exactly one transformation applies: a positive corner radius wins with center crop then
        // rounded corners, otherwise blur, then grayscale, then the circular border, in that
        // order; for example cornerRadius 8 with blurEnabled true gives rounded corners and no
        // blur.
        if (cornerRadius > 0) {
            options = options.transform(
                    new CenterCrop(),
                    new RoundedCorners(cornerRadius)
            );
        } else {
            if (blurEnabled) {//模糊
                options = options.transform(new BlurTransformation(blurRadius));
            } else if (grayscaleEnabled) {//灰度
                options = options.transform(new GrayscaleTransformation());
            } else if (borderEnabled) {//切边
                options = options.transform(new BorderCircleTransformation(borderWidth, borderColor));
            }
        }


        // A 300 ms cross-fade in which the previous drawable fades out while the loaded image
        // fades in.
        DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();

        requestBuilder
                .apply(options)
                //进场动画
                .transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
        // A held Target receives the image instead of imageView; imageView is still read above for
        // its scale type.
        if (target == null) {
            requestBuilder.into(imageView);
        } else {
            requestBuilder.into(target);
        }
    }

    public ImageLoader placeholder(int placeholderRes) {
        return setPlaceholderRes(placeholderRes);
    }

    public ImageLoader url(String url) {
        return setModel(url);
    }

    public ImageLoader load(Object model) {
        return setModel(model);
    }

    public ImageLoader border(int width, int color) {
        return setBorder(width, color);
    }

    public void into(Context context, ImageView imageView) {
        display(context, imageView);
    }

    public void preload(Context context, String url, int width, int height) {
        loadUrl(context, url, width, height);
    }

    /**
     * Cancels any pending request on imageView and releases the resource Glide loaded into it.
     */
    public void clearImage(Context context, ImageView imageView) {
        Glide.with(context).clear(imageView);
    }
}
