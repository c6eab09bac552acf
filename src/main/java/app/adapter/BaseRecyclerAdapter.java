/*
 * Keeps a list of items, creates row holders through a subclass hook and sends taps and long
 * presses on each row to optional listeners. RecyclerView calls onCreateViewHolder first, which
 * stores the parent's context, asks the subclass for a holder and wires click handlers on its root
 * view. onBindViewHolder later hands the subclass the item at the bound position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<T, K extends ItemViewHolder> extends RecyclerView.Adapter<K> {

    protected List<T> items;

    protected Context context;
    protected BaseRecyclerAdapter.OnItemClickListener itemClickListener;
    protected BaseRecyclerAdapter.OnItemLongClickListener itemLongClickListener;

    public BaseRecyclerAdapter(List<T> items) {
        this.items = items;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnItemLongClickListener {

        boolean onItemLongClick(BaseRecyclerAdapter<?, ?> adapter, View view, int position);

    }

    /**
     * Runs once for each created holder, so a listener has to be set before holders are created to
     * be attached. A null holder or item view is skipped.
     */
    private void bindClickListeners(final K holder) {
        if (holder == null) return;
        final View view = holder.itemView;
        if (view == null)
            return;

        // Views inflated with no parent, as inflate does, drop their XML root layout params. This
        // forces full width and content height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getItemClickListener() != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so the callback gets the row's
                    // current layout position rather than the one it had when the holder was made.
                    getItemClickListener().onItemClick(BaseRecyclerAdapter.this, v, holder.getLayoutPosition());
                }
            });
        }

        if (getItemLongClickListener() != null) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return getItemLongClickListener().onItemLongClick(BaseRecyclerAdapter.this, v, holder.getLayoutPosition());
                }
            });
        }
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public OnItemLongClickListener getItemLongClickListener() {
        return itemLongClickListener;
    }

    /**
     * Depends on the context stored by onCreateViewHolder, so it only works from createViewHolder
     * or later.
     */
    protected View inflate(int id) {

        return LayoutInflater.from(context).inflate(id, null);
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        bindViewHolder(holder, items.get(position), position);
    }

    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Has to run before createViewHolder so that subclass calls to inflate have a context.
        this.context = parent.getContext();
        K holder = createViewHolder();
        bindClickListeners(holder);
        return holder;
    }

    protected abstract K createViewHolder();

    protected abstract void bindViewHolder(K holder, T item, int position);

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return items == null ? 0 : items.size();
    }


}
