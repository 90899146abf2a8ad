/*
 * Subclass of the library's StandardGSYVideoPlayer that hands every constructor straight to the
 * base class and adds a public clickAndPlay method that only calls the inherited R().
 */
package com.quaneno.oa.biz.oa.biz.contact.image

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class MyStandardGSYVideoPlayer : StandardGSYVideoPlayer {
    constructor(context: Context?, isFull: Boolean?) : super(context, isFull)

    constructor(context: Context) : super(context)

    fun clickAndPlay() {
        R()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
}
