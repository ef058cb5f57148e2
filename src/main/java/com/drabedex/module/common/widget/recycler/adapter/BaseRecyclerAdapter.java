/*
 * Adapter positions start with an optional single header, and item positions subtract it, so
 * convert and the click listener receive indexes into datas. The header is one view made once and
 * used as its holder's view; item views come from layoutIds[0] with view type 0.
 */
package com.drabedex.module.common.widget.recycler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * RecyclerView adapter over a list: each item is inflated from the first layout id and bound in
 * convert (or onBindItem); a tap on an item goes to the OnItemClickListener.
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(View itemView, int viewType, int position, T item);
    }

    protected Context context;
    /**
     * Kept by reference; the adapter reads it on every count, bind and click.
     */
    protected List<T> datas;
    private final int[] layoutIds;
    private OnItemClickListener<T> onItemClickListener;
    private static final int TYPE_HEADER = -1;
    private View headerView;

    public BaseRecyclerAdapter(Context context, List<T> datas, int... layoutIds) {
        this.context = context;
        this.datas = datas;
        this.layoutIds = layoutIds;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    /** Inflates a view shown above the items and returns it; item positions stay data indexes. */
    public View addHeaderView(int layoutRes) {
        // Inflating against a throwaway FrameLayout with attach false makes the XML layout params
        // apply; they are then turned into the RecyclerView.LayoutParams that RecyclerView expects
        // on item views.
        headerView = LayoutInflater.from(context).inflate(layoutRes, new FrameLayout(context), false);
        headerView.setLayoutParams(new RecyclerView.LayoutParams(headerView.getLayoutParams()));
        notifyDataSetChanged();
        return headerView;
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with a header: position 0 is TYPE_HEADER, and every later position is type 0.
        return position < headerCount() ? TYPE_HEADER : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new ViewHolder(headerView);
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutIds[0], parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int adapterPosition) {
        if (holder.getItemViewType() == TYPE_HEADER) {
            return;
        }
        // Example: with a header, adapter position 3 binds datas.get(2).
        int position = adapterPosition - headerCount();
        final T item = datas.get(position);
        convert(holder, position, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so a moved item reports where it is now; NO_POSITION (-1) minus
                // the header count is negative and is skipped.
                int pos = holder.getAdapterPosition() - headerCount();
                if (onItemClickListener != null && pos >= 0) {
                    onItemClickListener.onItemClick(v, holder.getItemViewType(), pos, datas.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so only the header, if any, is shown.
        return (datas == null ? 0 : datas.size()) + headerCount();
    }

    /** Binds one item; by default hands on to onBindItem. */
    protected void convert(ViewHolder holder, int position, T item) {
        // Subclasses override either this or onBindItem; overriding convert without calling super
        // skips onBindItem.
        onBindItem(holder, position, item);
    }

    protected void onBindItem(ViewHolder holder, int position, T item) {
    }
}
