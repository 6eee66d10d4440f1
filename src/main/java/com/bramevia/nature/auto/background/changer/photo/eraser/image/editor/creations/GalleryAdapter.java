/*
 * Feeds a two-column grid from parallel lists that are kept by reference. items holds each cell's
 * path or ad object, and itemTypes decides the view type by the same index, so both lists must
 * stay the same length and in step. Holders pass taps and long presses to the listener, which
 * decides what they do. Selection is a set of adapter positions that the caller changes through
 * toggleSelection and clearSelections, and that binding turns into a visible mark.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.creations;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of New_Gallery. Position i shows items.get(i): a path (view type 0, a square image
 * cell) or an ad slot (view type 1, spanning both columns). Taps and long presses go to the
 * listener with the adapter position; selected positions are kept here and drawn marked.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.CellHolder> {

    /**
     * Callers implement ClickListeners.ItemClickListener; the result of onItemLongClick becomes
     * the long-click result, and true consumes it.
     */
    public interface ClickListeners {
        interface ItemClickListener {
            void onItemClick(int position);

            boolean onItemLongClick(int position);
        }
    }

    private final Context context;
    private final ClickListeners.ItemClickListener listener;
    private final List<Object> items;
    private final List<Object> itemTypes;
    /**
     * Half the screen width in pixels, e.g. 1080 gives 540; used as the image cell height.
     */
    private final int cellSize;
    /**
     * Only selected positions are stored, because toggling off deletes the key, so its size is the
     * selected count.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public GalleryAdapter(Context context, ClickListeners.ItemClickListener listener, List<Object> itemIndexes,
                          List<Object> items, List<Object> itemTypes, int screenWidth, boolean online) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.itemTypes = itemTypes;
        this.cellSize = screenWidth / 2;
    }

    class CellHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View selectedMark;

        CellHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.gallery_image);
            selectedMark = itemView.findViewById(R.id.gallery_selected);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION while the holder's item is being removed or a layout is pending;
                    // the tap is then dropped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Gives false in that case, leaving the long press unconsumed.
                    return getAdapterPosition() != RecyclerView.NO_POSITION
                            && listener.onItemLongClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Images have no type entry (null); an ad slot has 200 while empty, or 0 / 1 once an ad fills it.
     */
    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position) == null ? 0 : 1;
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Ad cells keep the height of their own layout.
        if (viewType == 1) {
            return new CellHolder(inflater.inflate(R.layout.gallery_ad_item, parent, false));
        }
        // The cell fills its column; its height is half the screen width, so it is (about) square.
        View cell = inflater.inflate(R.layout.gallery_grid_item, parent, false);
        cell.getLayoutParams().height = cellSize;
        return new CellHolder(cell);
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        // Ad slots get no binding here.
        if (getItemViewType(position) != 0) {
            return;
        }
        // Image items are cast to path strings and loaded center-cropped into the cell.
        Glide.with(context).load(new File((String) items.get(position))).centerCrop().into(holder.image);
        boolean selected = selectedItems.get(position, false);
        // Set both ways on each bind, since a recycled holder may still show the mark from another
        // position.
        holder.selectedMark.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // Rebinds only that cell, to show or hide its mark.
        notifyItemChanged(position);
    }

    public void clearSelections() {
        selectedItems.clear();
        // Every cell is rebound, because any of them may have been marked.
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /** Selected adapter positions, in ascending order. */
    public List<Integer> getSelectedItems() {
        // keyAt walks the keys in the array's sorted order.
        List<Integer> positions = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            positions.add(selectedItems.keyAt(i));
        }
        return positions;
    }
}
