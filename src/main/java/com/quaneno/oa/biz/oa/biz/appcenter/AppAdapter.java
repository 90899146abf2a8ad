/*
 * Drives a RecyclerView of apps laid out in three sections: the user's own apps, recommended apps,
 * and apps grouped by category. For the first two sections, each adapter position is mapped to a
 * row kind by arithmetic over the current mode and the list sizes. For the category section,
 * per-position lookup arrays do the mapping, and refreshPositions rebuilds them whenever a notify
 * call reaches the registered DataChangeObserver. In edit mode, tapping moves apps between the
 * user's list and the other two lists, and dragging reorders the user's list. confirmEdit then
 * either keeps the changes or restores the snapshots taken by enterEditMode.
 */
package com.quaneno.oa.biz.oa.biz.appcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.AppClassify;
import com.quaneno.oa.biz.oa.api.bean.AppClassifyWrapper;
import com.quaneno.oa.biz.oa.api.bean.AppInfo;
import com.quaneno.oa.biz.oa.api.bean.OtherAppWrapper;
import com.quaneno.oa.biz.oa.biz.appcenter.helper.ItemMoveListener;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.common.util.SerializationUtils;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;
import com.quaneno.oa.lib.protocol.router.core.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the adapter and the ItemMoveListener, so row moves reported by the drag helper land
 * in onItemMove and reorder myApps directly.
 */
public class AppAdapter extends RecyclerView.Adapter<BaseTypeViewHolder> implements ItemMoveListener {

    /**
     * Row counts of the first two sections, cached by refreshPositions; buildPositionMap reads
     * them to find where the category section starts.
     */
    private int myAppSectionSize;
    private int recommendSectionSize;
    /**
     * Total row count returned by getItemCount; it only changes inside refreshPositions, so any
     * list change must be followed by a notify call before the RecyclerView sees the new size.
     */
    private int itemCount;

    private LayoutInflater inflater;

    private ItemTouchHelper itemTouchHelper;
    /**
     * Time of the last ACTION_DOWN on a my-app row in edit mode, reset to 0 on up or cancel; the
     * touch listener compares against it to decide when a move becomes a drag.
     */
    private long lastTouchTime;

    /**
     * Live lists the rows are bound from; setAppData stores the caller's lists themselves, so taps
     * and drags here change those same list objects.
     */
    private ArrayList<AppInfo> myApps;
    private ArrayList<AppInfo> recommendApps;
    private ArrayList<AppClassifyWrapper> classifiedApps;
    /**
     * Results of SerializationUtils.deepCopy taken by enterEditMode, which confirmEdit(false) puts
     * back to discard an edit.
     */
    private ArrayList<AppInfo> myAppsBackup;
    private ArrayList<AppInfo> recommendAppsBackup;
    private ArrayList<AppClassifyWrapper> classifiedAppsBackup;

    /**
     * Per-position lookup arrays, each sized to itemCount; only category-section positions are
     * filled, so every other entry stays null and the getters read it as false or -1.
     */
    private Boolean[] classifyHeaderFlags = null;
    private Integer[] groupIndices = null;
    private Integer[] childIndices = null;

    // 0: 收起, 1: 编辑, 2: 展开
    private int mode = 0;
    /**
     * Mode to return to when editing ends; setMode only overwrites it when leaving a mode other
     * than edit.
     */
    private int previousMode = 0;

    private EditListener listener;

    /**
     * Registering the observer here means every notify call, including those made inside this
     * adapter, rebuilds itemCount and the position arrays.
     */
    public AppAdapter(Context context, ItemTouchHelper itemTouchHelper, EditListener listener) {
        inflater = LayoutInflater.from(context);
        this.itemTouchHelper = itemTouchHelper;
        this.listener = listener;
        registerAdapterDataObserver(new DataChangeObserver());
    }

    /**
     * In edit mode row 0 is the edit header regardless of list sizes, and getItemViewType tests
     * this first.
     */
    private boolean isEditHeaderPosition(int position) {
        return position == 0 && mode == 1;
    }

    /**
     * Collapsed mode shows a single summary row at 0 only when the user has apps; with none, row 0
     * becomes the add button instead.
     */
    private boolean isMyAppSummaryPosition(int position) {
        return position == 0 && mode == 0 && myApps != null && !myApps.isEmpty();
    }

    private boolean isMyAppItemPosition(int position) {
        // Expanded: the first seven apps sit at rows 0-6, the shrink button at 7 and the divider
        // at 8, so the rest sit at 9 up to size+1; with 10 apps that is rows 0-6 and 9-11. With
        // seven or fewer apps they fill rows 0 to size-1.
        if (mode == 2 && myApps != null && !myApps.isEmpty()) {
            if (myApps.size() <= 7) {
                if (position < myApps.size()) {
                    return true;
                }
            } else {
                if (position < 7) {
                    return true;
                } else if (position > 8 &&
                        position < myApps.size() + 1 + 1) {
                    return true;
                }
            }
        }
        // Collapsed: only apps beyond the seventh get rows, from 2 (after summary and divider) up
        // to size-6; with 9 apps, rows 2 and 3 hold apps 7 and 8. With exactly seven apps no item
        // rows appear.
        if (mode == 0 && myApps != null &&
                myApps.size() > 7 &&
                position > 1 &&
                position < myApps.size() - 7 + 2) {
            return true;
        }
        // Edit: the same split shifted by the header at row 0, giving rows 1-7, the divider at 8,
        // then 9 up to size+1.
        if (mode == 1 && myApps != null && !myApps.isEmpty()) {
            if (myApps.size() <= 7) {
                if (position > 0 &&
                        position < myApps.size() + 1) {
                    return true;
                }
            } else {
                if (position > 0 && position < 8) {
                    return true;
                } else if (position > 8 &&
                        position < myApps.size() + 1 + 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The shrink button exists only in expanded mode, right after the visible apps: at row size
     * for seven or fewer apps, otherwise at 7, just before the divider at 8.
     */
    private boolean isShrinkButtonPosition(int position) {
        if (mode == 2 && myApps != null && !myApps.isEmpty()) {
            if (myApps.size() <= 7) {
                if (position == myApps.size()) {
                    return true;
                }
            } else {
                if (position == 7) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collapsed mode puts a divider at 1 under the summary; expanded mode puts it after the shrink
     * button (size+1, or 8 once the list passes seven); edit mode has one at 8 only when more than
     * seven apps split the list.
     */
    private boolean isDividerPosition(int position) {
        if (mode == 0 && position == 1 &&
                myApps != null && myApps.size() > 0) {
            return true;
        }
        if (mode == 2 && myApps != null && myApps.size() > 0) {
            if (myApps.size() < 8) {
                if (position == myApps.size() + 1) {
                    return true;
                }
            } else {
                if (position == 8) {
                    return true;
                }
            }
        }
        if (mode == 1 && myApps != null && myApps.size() > 7 && position == 8) {
            return true;
        }
        return false;
    }

    /**
     * The add button closes the my-app section in collapsed and expanded modes and is the
     * section's only row when the user has no apps. Collapsed with 9 apps: summary 0, divider 1,
     * apps 2-3, add at 9-7+2 = 4. With exactly seven apps the formula gives 2, the same row as the
     * fewer-than-seven case.
     */
    private boolean isAddButtonPosition(int position) {
        if (mode == 0) {
            if (myApps != null && !myApps.isEmpty()) {
                if (myApps.size() >= 7 && position == myApps.size() - 7 + 2) {
                    return true;
                }
                if (myApps.size() < 7 && position == 2) {
                    return true;
                }
            } else {
                if (position == 0) {
                    return true;
                }
            }
        }
        // Expanded: apps, shrink button and divider take size+2 rows, so the add button lands at
        // size+2.
        if (mode == 2) {
            if (myApps != null && !myApps.isEmpty()) {
                if (position == myApps.size() + 2) {
                    return true;
                }
            } else {
                if (position == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The recommend title sits on the first row after the my-app section, so each branch equals
     * getMyAppSectionSize for that mode; edit mode with 9 apps has header, nine apps and a divider
     * at rows 0-10, putting the title at 11. It exists only when recommendApps has entries.
     */
    private boolean isRecommendTitlePosition(int position) {
        if (mode == 1 && recommendApps != null && !recommendApps.isEmpty()) {
            if (myApps != null) {
                if (myApps.size() > 7) {
                    if (position == myApps.size() + 2) {
                        return true;
                    }
                } else {
                    if (position == myApps.size() + 1) {
                        return true;
                    }
                }
            } else {
                if (position == 1) {
                    return true;
                }
            }
        }
        // Collapsed: 3 rows for up to seven apps, or size-7+3 beyond that; with 7 apps both give
        // 3.
        if (mode == 0 && recommendApps != null && !recommendApps.isEmpty()) {
            if (myApps != null && !myApps.isEmpty()) {
                if (myApps.size() >= 7) {
                    if (position == myApps.size() - 7 + 1 + 1 + 1) {
                        return true;
                    }
                } else {
                    if (position == 3) {
                        return true;
                    }
                }
            } else {
                if (position == 1) {
                    return true;
                }
            }
        }
        if (mode == 2 && recommendApps != null && !recommendApps.isEmpty()) {
            if (myApps != null && !myApps.isEmpty()) {
                if (position == myApps.size() + 1 + 1 + 1) {
                    return true;
                }
            } else {
                if (position == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each count below is the recommend title's row, so recommend apps fill count+1 through
     * count+recommendApps.size(); getRecommendIndex undoes this with position minus section size
     * minus 1.
     */
    private boolean isRecommendItemPosition(int position) {
        if (recommendApps != null && !recommendApps.isEmpty()) {
            if (mode == 0 && myApps != null && !myApps.isEmpty()) {
                int count = 0;
                if (myApps.size() >= 7) {
                    // Simplifies to size-4, the title row; with 9 apps the title is at 5 and
                    // recommend apps start at 6.
                    count = myApps.size() - 7 + 1 + 1 + 1 + 1 - 1;
                    if (position > count && position <= count + recommendApps.size()) {
                        return true;
                    }
                } else {
                    count = 3;
                    if (position > count && position <= count + recommendApps.size()) {
                        return true;
                    }
                }
            } else if (mode == 0 && (myApps == null || myApps.isEmpty())) {
                int count = 1;
                if (position > count && position <= count + recommendApps.size()) {
                    return true;
                }
            }
            if (mode == 2 && myApps != null && !myApps.isEmpty()) {
                // Simplifies to size+3: the title follows the apps, shrink button, divider and add
                // button.
                int count = myApps.size() + 1 + 1 + 1 + 1 - 1;
                if (position > count && position <= count + recommendApps.size()) {
                    return true;
                }
            } else if (mode == 2 && (myApps == null || myApps.isEmpty())) {
                int count = 1;
                if (position > count && position <= count + recommendApps.size()) {
                    return true;
                }
            }
            if (mode == 1 && myApps != null && !myApps.isEmpty()) {
                int count = 0;
                if (myApps.size() > 7) {
                    // Simplifies to size+2; with 9 apps the title is at 11 (header, nine apps,
                    // divider), so recommend apps start at 12.
                    count = myApps.size() + 1 + 1 + 1 - 1;
                    if (position > count && position <= count + recommendApps.size()) {
                        return true;
                    }
                } else {
                    count = myApps.size() + 1 + 1 - 1;
                    if (position > count && position <= count + recommendApps.size()) {
                        return true;
                    }
                }
            } else if (mode == 1 && (myApps == null || myApps.isEmpty())) {
                int count = 1;
                if (position > count && position <= count + recommendApps.size()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isOtherAppTitlePosition(int position) {
        // The category title follows the first two sections directly; this check computes both
        // sizes afresh rather than reading the cached fields.
        return position == getMyAppSectionSize() + getRecommendSectionSize();
    }

    /**
     * Builds the arrays on first use; positions outside the category section hold null and count
     * as not being a subtitle.
     */
    private boolean isClassifySubtitlePosition(int position) {
        if (classifyHeaderFlags == null) {
            refreshPositions();
        }
        if (classifyHeaderFlags[position] == null) {
            return false;
        }
        return classifyHeaderFlags[position];
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Builds sizes and arrays on attach so getItemCount reports the real size before any
        // data-change notification.
        refreshPositions();
    }

    @NonNull
    @Override
    public BaseTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This placeholder view is what gets returned for a viewType none of the cases handle.
        View view = new View(parent.getContext());
        switch (viewType) {
            case ViewType.TYPE_EDIT_HEADER:
                view = inflater.inflate(R.layout.oa_item_myapp_edit_header, parent, false);
                return new BaseTypeViewHolder(view, viewType);

            case ViewType.TYPE_MY_APP_SUMMARY:
                view = inflater.inflate(R.layout.oa_item_myapp_shrink, parent, false);
                return new BaseTypeViewHolder(view, viewType);

            case ViewType.TYPE_MY_APP_ITEM: {
                view = inflater.inflate(R.layout.oa_item_myapp_normal, parent, false);
                BaseTypeViewHolder holder = new BaseTypeViewHolder(view, viewType);
                // Long press switches to edit mode if needed and starts dragging this row at once,
                // so the first long press already drags.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!isEditMode()) {
                            enterEditMode();
                        }
                        itemTouchHelper.startDrag(holder);
                        return true;
                    }
                });
                // In edit mode a move arriving more than 100 ms after the press starts a drag
                // without waiting for a long press; returning false lets the view still handle
                // clicks and long presses from the same events.
                holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (isEditMode()) {
                            switch (MotionEventCompat.getActionMasked(event)) {
                                case MotionEvent.ACTION_DOWN:
                                    lastTouchTime = System.currentTimeMillis();
                                    break;

                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    lastTouchTime = 0;
                                    break;

                                case MotionEvent.ACTION_MOVE:
                                    if (System.currentTimeMillis() - lastTouchTime > 100) {
                                        itemTouchHelper.startDrag(holder);
                                    }
                                    break;
                            }
                        }
                        return false;
                    }
                });
                return holder;
            }

            case ViewType.TYPE_MY_APP_SHRINK_BUTTON:
                view = inflater.inflate(R.layout.oa_item_myapp_normal, parent, false);
                return new BaseTypeViewHolder(view, viewType);

            case ViewType.TYPE_MY_APP_DIVIDER:
                view = inflater.inflate(R.layout.oa_item_myapp_divider, parent, false);
                return new BaseTypeViewHolder(view, viewType);

            case ViewType.TYPE_MY_APP_ADD_BUTTON:
                view = inflater.inflate(R.layout.oa_item_myapp_normal, parent, false);
                return new BaseTypeViewHolder(view, viewType);

            case ViewType.TYPE_RECOMMEND_TITLE:
                view = inflater.inflate(R.layout.oa_item_myapp_recommend_header, parent, false);
                return new BaseTypeViewHolder(view, viewType);

            case ViewType.TYPE_OTHER_APP_TITLE:
                view = inflater.inflate(R.layout.oa_item_myapp_recommend_header, parent, false);
                return new BaseTypeViewHolder(view, viewType);

            case ViewType.TYPE_RECOMMEND_ITEM: {
                view = inflater.inflate(R.layout.oa_item_myapp_normal, parent, false);
                BaseTypeViewHolder holder = new BaseTypeViewHolder(view, viewType);
                // Recommend rows only switch to edit mode on long press; no drag is started for
                // them.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!isEditMode()) {
                            enterEditMode();
                        }
                        return true;
                    }
                });
                return holder;
            }

            case ViewType.TYPE_CLASSIFIED_SUBTITLE:
                view = inflater.inflate(R.layout.oa_item_myapp_other_subtitle, parent, false);
                return new BaseTypeViewHolder(view, viewType);

            case ViewType.TYPE_CLASSIFIED_ITEM: {
                view = inflater.inflate(R.layout.oa_item_myapp_normal, parent, false);
                BaseTypeViewHolder holder = new BaseTypeViewHolder(view, viewType);
                // Category rows behave like recommend rows: long press enters edit mode without
                // dragging.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!isEditMode()) {
                            enterEditMode();
                        }
                        return true;
                    }
                });
                return holder;
            }
        }
        return new BaseTypeViewHolder(view,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseTypeViewHolder holder, int position) {
        // Dispatches on the type stored in the holder at creation, which getItemViewType chose for
        // this position.
        switch (holder.getViewType()) {
            case ViewType.TYPE_EDIT_HEADER:
                bindEditHeader(position);
                break;

            case ViewType.TYPE_MY_APP_SUMMARY:
                bindMyAppSummary(holder, position);
                break;

            case ViewType.TYPE_MY_APP_ITEM:
                bindMyAppItem(holder, position);
                break;

            case ViewType.TYPE_MY_APP_SHRINK_BUTTON:
                bindShrinkButton(holder, position);
                break;

            case ViewType.TYPE_MY_APP_DIVIDER:
                bindDivider();
                break;

            case ViewType.TYPE_MY_APP_ADD_BUTTON:
                bindAddButton(holder, position);
                break;

            case ViewType.TYPE_RECOMMEND_TITLE:
                bindRecommendTitle(holder, position);
                break;

            case ViewType.TYPE_RECOMMEND_ITEM:
                bindRecommendItem(holder, position);
                break;

            case ViewType.TYPE_OTHER_APP_TITLE:
                bindOtherAppTitle(holder, position);
                break;

            case ViewType.TYPE_CLASSIFIED_SUBTITLE:
                bindClassifySubtitle(holder, position);
                break;

            case ViewType.TYPE_CLASSIFIED_ITEM:
                bindClassifiedItem(holder, position);
                break;
        }
    }

    /**
     * Order matters because the checks overlap in some modes and the first match wins. In edit
     * mode with nine apps, row 8 fails the my-app item test and falls to the divider test; in
     * collapsed mode with no apps, row 0 skips the summary test and becomes the add button. A row
     * matching no check is treated as a category item.
     */
    @Override
    public int getItemViewType(int position) {
        // Builds the lookup arrays lazily if no attach or notify call has done so yet.
        if (groupIndices == null) {
            refreshPositions();
        }

        if (isEditHeaderPosition(position)) {
            return ViewType.TYPE_EDIT_HEADER;
        } else if (isMyAppSummaryPosition(position)) {
            return ViewType.TYPE_MY_APP_SUMMARY;
        } else if (isMyAppItemPosition(position)) {
            return ViewType.TYPE_MY_APP_ITEM;
        } else if (isShrinkButtonPosition(position)) {
            return ViewType.TYPE_MY_APP_SHRINK_BUTTON;
        } else if (isDividerPosition(position)) {
            return ViewType.TYPE_MY_APP_DIVIDER;
        } else if (isAddButtonPosition(position)) {
            return ViewType.TYPE_MY_APP_ADD_BUTTON;
        } else if (isRecommendTitlePosition(position)) {
            return ViewType.TYPE_RECOMMEND_TITLE;
        } else if (isRecommendItemPosition(position)) {
            return ViewType.TYPE_RECOMMEND_ITEM;
        } else if (isOtherAppTitlePosition(position)) {
            return ViewType.TYPE_OTHER_APP_TITLE;
        } else if (isClassifySubtitlePosition(position)) {
            return ViewType.TYPE_CLASSIFIED_SUBTITLE;
        } else {
            return ViewType.TYPE_CLASSIFIED_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Records one category-section row: whether it is a group subtitle, and which group and child
     * it shows.
     */
    private void setPositionInfo(int position, boolean isSubtitle, int groupIndex, int childIndex) {
        classifyHeaderFlags[position] = isSubtitle;
        groupIndices[position] = groupIndex;
        childIndices[position] = childIndex;
    }

    private void bindMyAppItem(BaseTypeViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
        ImageView cornerView = (ImageView) holder.getView(R.id.iv_corner);
        TextView nameView = (TextView) holder.getView(R.id.tv_name);
        ImageView funcBtn = (ImageView) holder.getView(R.id.iv_function);

        // The click handler and function icon are reset first because a recycled holder may still
        // carry those of another row or mode.
        holder.itemView.setOnClickListener(null);
        funcBtn.setImageBitmap(null);

        if (isEditMode()) {
            cornerView.setVisibility(View.GONE);
        } else {
            cornerView.setVisibility(View.VISIBLE);
        }

        // toAppIndex turns the row into an index in myApps for the current mode; the bounds check
        // skips binding when that index is past the end.
        int index = toAppIndex(position);
        if (index < myApps.size()) {
            final AppInfo app = myApps.get(index);
            ImageLoader loader = ImageLoaderFactory.getInstance().load();
            loader.setModel(app.image);
            loader.setPlaceholderRes(R.drawable.oa_app_home_default);
            loader.display(imageView.getContext(), imageView);
            ImageLoader cornerLoader = ImageLoaderFactory.getInstance().load();
            cornerLoader.setModel(app.cornerMark);
            cornerLoader.display(cornerView.getContext(), cornerView);
            nameView.setText(app.name);
            if (isEditMode()) {
                funcBtn.setImageResource(R.drawable.oa_myapp_edit_delete);
                // In edit mode a tap removes the app from myApps, and addApp puts it back into its
                // recommend and category lists by rank; the full refresh then rebuilds positions.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myApps.remove(app);
                        addApp(app);
                        notifyDataSetChanged();
                    }
                });
            } else {
                // Outside edit mode a tap opens the app's url through Router, passing its name.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.open(v.getContext(), app.url, app.name);
                    }
                });
            }
        }
    }

    private void bindShrinkButton(BaseTypeViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
        TextView nameView = (TextView) holder.getView(R.id.tv_name);
        imageView.setImageResource(R.drawable.oa_app_shrink);
        nameView.setText("收起");
        // Collapses the section; setMode records expanded mode as previousMode on the way.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(0);
            }
        });
    }

    private void bindEditHeader(int position) {

    }

    private void bindAddButton(BaseTypeViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
        TextView nameView = (TextView) holder.getView(R.id.tv_name);
        imageView.setImageResource(R.drawable.oa_app_add);
        nameView.setText(nameView.getResources().getString(R.string.oa_myapp_add));
        // Enters edit mode, which snapshots all three lists before any change.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });
    }

    private void bindMyAppSummary(BaseTypeViewHolder holder, int position) {
        ImageView imageView1 = (ImageView) holder.getView(R.id.iv_myapp_1);
        ImageView imageView2 = (ImageView) holder.getView(R.id.iv_myapp_2);
        ImageView imageView3 = (ImageView) holder.getView(R.id.iv_myapp_3);
        ImageView imageView4 = (ImageView) holder.getView(R.id.iv_myapp_4);
        ImageView imageView5 = (ImageView) holder.getView(R.id.iv_myapp_5);
        ImageView imageView6 = (ImageView) holder.getView(R.id.iv_myapp_6);
        ImageView moreButton = (ImageView) holder.getView(R.id.iv_more);
        // All slots start hidden so a recycled holder shows no stale icons; one icon is then
        // revealed per app up to six, and the more button once there are seven or more.
        imageView1.setVisibility(View.GONE);
        imageView2.setVisibility(View.GONE);
        imageView3.setVisibility(View.GONE);
        imageView4.setVisibility(View.GONE);
        imageView5.setVisibility(View.GONE);
        imageView6.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);

        if (myApps != null) {
            // Tapping the summary expands the section (mode 2).
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(2);
                }
            });
            if (myApps.size() > 0) {
                imageView1.setVisibility(View.VISIBLE);
                ImageLoader loader = ImageLoaderFactory.getInstance().load();
                loader.setModel(myApps.get(0).image);
                loader.setPlaceholderRes(R.drawable.oa_app_home_default);
                loader.display(imageView1.getContext(), imageView1);
            }
            if (myApps.size() > 1) {
                imageView2.setVisibility(View.VISIBLE);
                ImageLoader loader = ImageLoaderFactory.getInstance().load();
                loader.setModel(myApps.get(1).image);
                loader.setPlaceholderRes(R.drawable.oa_app_home_default);
                loader.display(imageView2.getContext(), imageView2);
            }
            if (myApps.size() > 2) {
                imageView3.setVisibility(View.VISIBLE);
                ImageLoader loader = ImageLoaderFactory.getInstance().load();
                loader.setModel(myApps.get(2).image);
                loader.setPlaceholderRes(R.drawable.oa_app_home_default);
                loader.display(imageView3.getContext(), imageView3);
            }
            if (myApps.size() > 3) {
                imageView4.setVisibility(View.VISIBLE);
                ImageLoader loader = ImageLoaderFactory.getInstance().load();
                loader.setModel(myApps.get(3).image);
                loader.setPlaceholderRes(R.drawable.oa_app_home_default);
                loader.display(imageView4.getContext(), imageView4);
            }
            if (myApps.size() > 4) {
                imageView5.setVisibility(View.VISIBLE);
                ImageLoader loader = ImageLoaderFactory.getInstance().load();
                loader.setModel(myApps.get(4).image);
                loader.setPlaceholderRes(R.drawable.oa_app_home_default);
                loader.display(imageView5.getContext(), imageView5);
            }
            if (myApps.size() > 5) {
                imageView6.setVisibility(View.VISIBLE);
                ImageLoader loader = ImageLoaderFactory.getInstance().load();
                loader.setModel(myApps.get(5).image);
                loader.setPlaceholderRes(R.drawable.oa_app_home_default);
                loader.display(imageView6.getContext(), imageView6);
            }
            if (myApps.size() > 6) {
                moreButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindDivider() {

    }

    private void bindRecommendTitle(BaseTypeViewHolder holder, int position) {
        TextView titleView = (TextView) holder.getView(R.id.tv_title);
        titleView.setText(titleView.getResources().getString(R.string.oa_recommend_app));
    }

    private void bindOtherAppTitle(BaseTypeViewHolder holder, int position) {
        TextView titleView = (TextView) holder.getView(R.id.tv_title);
        titleView.setText(titleView.getResources().getString(R.string.oa_other_app));
    }

    private void bindRecommendItem(BaseTypeViewHolder holder, int position) {
        // Position minus the my-app section and the title row; with 3 section rows, row 4 is
        // recommend index 0.
        int index = getRecommendIndex(position);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
        ImageView cornerView = (ImageView) holder.getView(R.id.iv_corner);
        TextView nameView = (TextView) holder.getView(R.id.tv_name);
        ImageView funcBtn = (ImageView) holder.getView(R.id.iv_function);

        holder.itemView.setOnClickListener(null);
        funcBtn.setImageBitmap(null);

        if (isEditMode()) {
            cornerView.setVisibility(View.GONE);
        } else {
            cornerView.setVisibility(View.VISIBLE);
        }

        if (index >= 0 && index < recommendApps.size()) {
            final AppInfo app = recommendApps.get(index);
            ImageLoader loader = ImageLoaderFactory.getInstance().load();
            loader.setModel(app.image);
            loader.setPlaceholderRes(R.drawable.oa_app_home_default);
            loader.display(imageView.getContext(), imageView);
            ImageLoader cornerLoader = ImageLoaderFactory.getInstance().load();
            cornerLoader.setModel(app.cornerMark);
            cornerLoader.display(cornerView.getContext(), cornerView);
            nameView.setText(app.name);

            if (isEditMode()) {
                funcBtn.setImageResource(R.drawable.oa_myapp_edit_add);
                // Adding from the recommend list also drops the same app from its category group
                // by id, then appends it to the end of myApps, creating that list if none was set.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeClassifiedApp(app);
                        // recommendApps.remove(app) removes the entry equal to this AppInfo, while
                        // removeClassifiedApp matches by id, so it also finds a separate AppInfo
                        // object for the same app.
                        recommendApps.remove(app);
                        if (myApps == null) {
                            myApps = new ArrayList<>();
                        }
                        myApps.add(app);
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.open(v.getContext(), app.url, app.name);
                    }
                });
            }
        }

    }

    private void bindClassifySubtitle(BaseTypeViewHolder holder, int position) {
        TextView nameView = (TextView) holder.getView(R.id.tv_subtitle);
        // Uses the group index recorded by buildPositionMap for this subtitle row.
        int index = getGroupIndex(position);

        if (index >= 0 && index < classifiedApps.size()) {
            AppClassifyWrapper classifyWrapper = classifiedApps.get(index);
            if (classifyWrapper != null && classifyWrapper.appClassify != null) {
                nameView.setText(classifyWrapper.appClassify.classifyName);
                if (classifyWrapper.appList != null && !classifyWrapper.appList.isEmpty()) {
                    // Height is set back to wrap content explicitly, since this holder may earlier
                    // have been collapsed to 0 for an empty group; a group with no apps keeps its
                    // subtitle row but takes no space.
                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    holder.itemView.getLayoutParams().height = 0;
                }
            }
        }
    }

    private void bindClassifiedItem(BaseTypeViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
        ImageView cornerView = (ImageView) holder.getView(R.id.iv_corner);
        TextView nameView = (TextView) holder.getView(R.id.tv_name);
        ImageView funcBtn = (ImageView) holder.getView(R.id.iv_function);

        holder.itemView.setOnClickListener(null);
        funcBtn.setImageBitmap(null);

        if (isEditMode()) {
            cornerView.setVisibility(View.GONE);
        } else {
            cornerView.setVisibility(View.VISIBLE);
        }

        // Both indices come from the arrays filled by buildPositionMap; -1 for an unmapped row
        // fails the bounds checks and leaves the row unbound.
        int groupIndex = getGroupIndex(position);
        int childIndex = getChildIndex(position);

        if (groupIndex >= 0 && groupIndex < classifiedApps.size()) {
            final AppClassifyWrapper classifyWrapper = classifiedApps.get(groupIndex);
            if (classifyWrapper != null && classifyWrapper.appList != null &&
                    childIndex >= 0 && childIndex < classifyWrapper.appList.size()) {
                final AppInfo app = classifyWrapper.appList.get(childIndex);
                ImageLoader loader = ImageLoaderFactory.getInstance().load();
                loader.setModel(app.image);
                loader.setPlaceholderRes(R.drawable.oa_app_home_default);
                loader.display(imageView.getContext(), imageView);
                ImageLoader cornerLoader = ImageLoaderFactory.getInstance().load();
                cornerLoader.setModel(app.cornerMark);
                cornerLoader.display(cornerView.getContext(), cornerView);
                nameView.setText(app.name);

                if (isEditMode()) {
                    funcBtn.setImageResource(R.drawable.oa_myapp_edit_add);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mirrors the recommend case: removes the same app from recommendApps
                            // by id, then from this group by equality, and appends it to myApps.
                            removeRecommendApp(app);
                            classifyWrapper.appList.remove(app);
                            if (myApps == null) {
                                myApps = new ArrayList<>();
                            }
                            myApps.add(app);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Router.open(v.getContext(), app.url, app.name);
                        }
                    });
                }
            }
        }
    }

    private int getGroupIndex(int position) {
        // Returns -1 for rows outside the category section, whose entries were never set.
        return groupIndices[position] == null ? -1 : groupIndices[position];
    }

    private int getChildIndex(int position) {
        return childIndices[position] == null ? -1 : childIndices[position];
    }

    private void setMode(int mode) {
        // previousMode is left alone while in edit mode, so the mode saved by enterEditMode
        // survives until confirmEdit: expanded (2) to edit (1) stores 2, and confirmEdit's
        // setMode(2) keeps it.
        if (this.mode != 1) {
            previousMode = this.mode;
        }
        this.mode = mode;
        // The notify call reaches DataChangeObserver, which resizes the position arrays and
        // itemCount for the new layout.
        notifyDataSetChanged();
    }

    /**
     * Maps a my-app row to its myApps index by undoing the rows placed before it. Collapsed: row 2
     * is app 7, so index = position + 5. Expanded: rows 0-6 map directly, and rows past the
     * divider at 8 drop two (shrink button and divider), so row 9 is app 7. Edit: rows 1-7 drop
     * the header, and rows past 8 drop header and divider. Rows no branch covers give 0.
     */
    private int toAppIndex(int position) {
        if (mode == 0) {
            return position + 7 - 2;
        }
        if (mode == 2) {
            if (position < 7) {
                return position;
            } else if (position > 8) {
                return position - 2;
            }
        }
        if (mode == 1) {
            if (position < 8) {
                return position - 1;
            } else if (position > 8) {
                return position - 2;
            }
        }
        return 0;
    }

    private int getRecommendIndex(int position) {
        int count = getMyAppSectionSize();
        return position - count - 1;
    }

    public boolean isEditMode() {
        return mode == 1;
    }

    /**
     * Finds the group whose classify id equals the app's classifyId and removes the last entry
     * with the same app id. It stops after that removal or when the group's list is null, and
     * otherwise keeps checking later groups.
     */
    private void removeClassifiedApp(AppInfo app) {
        if (classifiedApps == null || app == null) {
            return;
        }
        for (int i = 0; i < classifiedApps.size(); i++) {
            AppClassifyWrapper classifyWrapper = classifiedApps.get(i);
            if (classifyWrapper == null) {
                continue;
            }
            AppClassify classify = classifyWrapper.appClassify;
            if (classify != null && app.classifyId != null &&
                    app.classifyId.equals(classify.id)) {
                if (classifyWrapper.appList == null) {
                    return;
                }
                for (int j = classifyWrapper.appList.size() - 1; j >= 0; j--) {
                    AppInfo curr = classifyWrapper.appList.get(j);
                    if (curr != null && app.id != null && curr.id != null &&
                            app.id.equals(curr.id)) {
                        classifyWrapper.appList.remove(j);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Removes by id only for apps flagged isRecommend, scanning from the end and stopping at the
     * first match.
     */
    private void removeRecommendApp(AppInfo app) {
        if (app == null || app.id == null) {
            return;
        }
        if (recommendApps == null || recommendApps.isEmpty()) {
            return;
        }
        if (!app.isRecommend) {
            return;
        }
        for (int i = recommendApps.size() - 1; i >= 0; i--) {
            AppInfo item = recommendApps.get(i);
            if (app.id.equals(item.id)) {
                recommendApps.remove(i);
                return;
            }
        }
    }

    /**
     * A null otherApps clears both the recommend and category sections.
     */
    public void setAppData(ArrayList<AppInfo> myApps, OtherAppWrapper otherApps) {
        this.myApps = myApps;
        if (otherApps == null) {
            this.classifiedApps = null;
            this.recommendApps = null;
        } else {
            this.recommendApps = otherApps.recommendApp;
            this.classifiedApps = otherApps.classifiedApp;
        }
        // The notify call runs refreshPositions through the observer, so itemCount matches the new
        // data.
        notifyDataSetChanged();
    }

    public void enterEditMode() {
        // Backups are taken before the mode switch, so confirmEdit(false) can put all three lists
        // back as they were at this point.
        myAppsBackup = SerializationUtils.deepCopy(myApps);
        recommendAppsBackup = SerializationUtils.deepCopy(recommendApps);
        classifiedAppsBackup = SerializationUtils.deepCopy(classifiedApps);
        setMode(1);
        if (listener != null) {
            listener.onEditStart();
        }
    }

    /**
     * With false, the edited lists are replaced by the snapshots from enterEditMode; with true,
     * the edits stay. Either way the previous mode is restored and the listener told.
     */
    public void confirmEdit(boolean isConfirmed) {
        if (!isConfirmed) {
            myApps = myAppsBackup;
            recommendApps = recommendAppsBackup;
            classifiedApps = classifiedAppsBackup;
        }
        setMode(previousMode);
        if (listener != null) {
            listener.onEditEnd();
        }
    }

    /**
     * Ids follow the current myApps order, including drag reorders and taps made in edit mode; the
     * result is an empty list when no apps were set.
     */
    public List<String> getMyAppIds() {
        List<String> ids = new ArrayList<>();
        if (myApps == null) {
            return ids;
        }
        for (AppInfo ci : myApps) {
            ids.add(ci.id);
        }
        return ids;
    }

    /**
     * Translates adapter rows to myApps indices for the edit-mode layout, where the header is row
     * 0 and rows from the divider at 8 onward are shifted by two. Moving row 3 to row 10 moves app
     * 2 to index 8. notifyItemMoved then reaches DataChangeObserver, which rebuilds the position
     * arrays.
     */
    @Override
    public void onItemMove(int from, int to) {
        int fromIndex = 0;
        int toIndex = 0;

        if (from < 8) {
            fromIndex = from - 1;
        } else {
            fromIndex = from - 2;
        }

        if (to < 8) {
            toIndex = to - 1;
        } else {
            toIndex = to - 2;
        }

        AppInfo fromApp = myApps.get(fromIndex);
        myApps.remove(fromIndex);
        myApps.add(toIndex, fromApp);
        notifyItemMoved(from, to);
    }

    /**
     * Must agree with the position checks above: each mode's count equals the row of the recommend
     * title. Collapsed with 9 apps gives summary, divider, two apps and add, so 9 - 7 + 3 = 5.
     */
    private int getMyAppSectionSize() {
        if (mode == 0) {
            if (myApps == null || myApps.isEmpty()) {
                return 1;
            }
            if (myApps.size() < 8) {
                // 我的应用概览 分隔线 加号按钮
                return 1 + 1 + 1;
            }
            // 我的应用概览 分隔线 应用项（myApps.size - 7个） 加号按钮
            return myApps.size() - 7 + 3;
        }

        if (mode == 1) {
            if (myApps == null || myApps.isEmpty()) {
                // 编辑标题
                return 1;
            }
            if (myApps.size() < 8) {
                // 编辑标题 myApps.size() * 应用项
                return myApps.size() + 1;
            }
            // 编辑标题 7 * 应用项 分隔线 (myApps.size - 7) * 应用项
            return myApps.size() + 2;
        }

        if (mode == 2) {
            if (myApps == null || myApps.isEmpty()) {
                // 加号按钮
                return 1;
            }
            // 应用项（myApps.size个） 收起按钮 分割线 加号按钮
            return myApps.size() + 3;
        }
        return 0;
    }

    private int getRecommendSectionSize() {
        // Zero when there are no recommend apps, which removes the title row as well.
        if (recommendApps == null || recommendApps.size() == 0) {
            return 0;
        }
        // 推荐项标题 应用项（recommendApps.size个）
        return 1 + recommendApps.size();
    }

    /**
     * Counts one row for the category title, then per group one subtitle row plus one per app;
     * groups with 2 and 0 apps give 1 + 3 + 1 = 5 rows, the empty group's subtitle being collapsed
     * at bind time.
     */
    private int getClassifiedSectionSize() {
        int size = 0;
        int groupSize = getClassifiedCount();
        // 分类列表标题
        size += 1;
        for (int i = 0; i < groupSize; i++) {
            size += 1 + getClassifiedAppCount(i);
        }
        return size;
    }


    /**
     * Recomputes section sizes and itemCount, then reallocates and refills the lookup arrays; it
     * runs from the observer on every notify, on attach, and lazily from the type checks.
     */
    private void refreshPositions() {
        myAppSectionSize = getMyAppSectionSize();
        recommendSectionSize = getRecommendSectionSize();
        itemCount = myAppSectionSize + recommendSectionSize + getClassifiedSectionSize();
        // The arrays are replaced rather than cleared, so entries from an earlier layout cannot
        // linger.
        allocatePositionArrays(itemCount);
        buildPositionMap();
    }

    private void allocatePositionArrays(int size) {
        groupIndices = new Integer[size];
        childIndices = new Integer[size];
        classifyHeaderFlags = new Boolean[size];
    }

    private void buildPositionMap() {
        // Starts one past the category title, which sits right after the first two sections; 3
        // my-app rows and 3 recommend rows put the title at 6 and the first subtitle at 7.
        int position = myAppSectionSize + recommendSectionSize + 1;
        int groupCount = getClassifiedCount();
        for (int i = 0; i < groupCount; i++) {
            setPositionInfo(position, true, i, 0);
            position++;
            int childCount = getClassifiedAppCount(i);
            for (int j = 0; j < childCount; j++) {
                setPositionInfo(position, false, i, j);
                position++;
            }
        }
    }

    private int getClassifiedCount() {
        return classifiedApps == null ? 0 : classifiedApps.size();
    }

    /**
     * The parameter is a group index into classifiedApps; a null app list counts as empty.
     */
    private int getClassifiedAppCount(int position) {
        return classifiedApps.get(position).appList == null ? 0 : classifiedApps.get(position).appList.size();
    }

    /**
     * Puts an app taken out of myApps back into the other sections: into recommendApps if flagged
     * isRecommend, and into the group whose id matches its classifyId. Both inserts keep ascending
     * rank order by placing the app before the first item with a higher rank, so equal ranks go
     * after existing ones; ranks 1, 3, 5 plus a new 3 give 1, 3, 3, 5.
     */
    private void addApp(AppInfo app) {
        if (app == null) {
            return;
        }
        if (app.isRecommend) {
            if (recommendApps == null) {
                recommendApps = new ArrayList<>();
            }
            if (recommendApps.isEmpty()) {
                recommendApps.add(app);
            } else {
                boolean inserted = false;
                for (int i = 0; i < recommendApps.size(); i++) {
                    AppInfo item = recommendApps.get(i);
                    if (app.recommendRank < item.recommendRank) {
                        recommendApps.add(i, app);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    recommendApps.add(app);
                }
            }
        }
        // An app whose classifyId matches no group is not added to the category section.
        if (classifiedApps == null) {
            classifiedApps = new ArrayList<>();
        }
        for (int i = 0; i < classifiedApps.size(); i++) {
            AppClassifyWrapper classifyWrapper = classifiedApps.get(i);
            if (classifyWrapper == null) {
                continue;
            }
            AppClassify classify = classifyWrapper.appClassify;
            if (classify != null && app.classifyId != null &&
                    app.classifyId.equals(classify.id)) {
                if (classifyWrapper.appList == null) {
                    classifyWrapper.appList = new ArrayList<>();
                }
                if (classifyWrapper.appList.isEmpty()) {
                    classifyWrapper.appList.add(app);
                } else {
                    for (int j = 0; j < classifyWrapper.appList.size(); j++) {
                        AppInfo item = classifyWrapper.appList.get(j);
                        // Null entries are skipped when searching for the insert point.
                        if (item != null && app.rank < item.rank) {
                            classifyWrapper.appList.add(j, app);
                            return;
                        }
                    }
                    classifyWrapper.appList.add(app);
                }
                return;
            }
        }
    }

    // 列表项视图类型
    interface ViewType {
        /**
         * These values are returned by getItemViewType and stored in each holder; they must stay
         * distinct because onCreateViewHolder and onBindViewHolder switch on them.
         */
        int TYPE_EDIT_HEADER = 0;
        int TYPE_MY_APP_SUMMARY = 1;
        int TYPE_MY_APP_ITEM = 2;
        int TYPE_RECOMMEND_ITEM = 3;
        int TYPE_CLASSIFIED_ITEM = 4;
        int TYPE_RECOMMEND_TITLE = 5;
        int TYPE_MY_APP_DIVIDER = 6;
        int TYPE_MY_APP_ADD_BUTTON = 7;
        int TYPE_MY_APP_SHRINK_BUTTON = 8;
        int TYPE_OTHER_APP_TITLE = 9;
        int TYPE_CLASSIFIED_SUBTITLE = 10;
    }

    /**
     * Called by enterEditMode when editing starts, and by confirmEdit when it ends, whether the
     * changes were kept or discarded.
     */
    interface EditListener {
        void onEditStart();

        void onEditEnd();
    }

    /**
     * Every kind of change notification, including notifyItemMoved from onItemMove, runs
     * refreshPositions, so itemCount and the lookup arrays follow the lists.
     */
    class DataChangeObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            refreshPositions();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            refreshPositions();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshPositions();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshPositions();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            refreshPositions();
        }
    }
}
