/*
 * Open RecyclerView holder that only wraps a row view, for subclassing.
 */
package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ItemViewHolder(view: View) :
    RecyclerView.ViewHolder(view)
