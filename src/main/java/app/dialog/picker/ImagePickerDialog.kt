/*
 * Dialog offering six fixed diary pictures in a three-column grid. Tapping one hands that
 * ImageItem to the registered OnImageSelectedListener and closes the dialog, while the close icon
 * dismisses without a choice.
 */
package app.dialog.picker

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xt.callshow.excellentcolor.R
import com.xt.callshow.excellentcolor.dialog.YCBaseDialog

class ImagePickerDialog(activity: Activity) : YCBaseDialog(activity) {
    private var adapter: ImageItemAdapter? = null
    var listener: OnImageSelectedListener? = null
        private set

    /**
     * The order here is the grid order shown to the user.
     */
    private val images: ArrayList<ImageItem> = arrayListOf(
        ImageItem(R.mipmap.bg_diary_img1),
        ImageItem(R.mipmap.bg_diary_img2),
        ImageItem(R.mipmap.bg_diary_img3),
        ImageItem(R.mipmap.bg_diary_img4),
        ImageItem(R.mipmap.bg_diary_img5),
        ImageItem(R.mipmap.bg_diary_img6),
    )

    fun setOnImageSelectedListener(lisenter: OnImageSelectedListener) {
        listener = lisenter
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_image_picker
    }

    override fun init() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }

        val rcvImage = findViewById<RecyclerView>(R.id.rcv_image)
        rcvImage.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        adapter = ImageItemAdapter()
        rcvImage.adapter = adapter
        // setNewInstance hands the adapter this same list, so a clicked position indexes images
        // directly.
        adapter?.setNewInstance(images)

        adapter?.setOnItemClickListener { adapter, view, pos ->
            listener?.onImageSelected(images[pos])
            dismiss()
        }
    }


    interface OnImageSelectedListener {
        fun onImageSelected(item: ImageItem)
    }

    /**
     * Both animation hooks return null and supply no custom animation.
     */
    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }
}
