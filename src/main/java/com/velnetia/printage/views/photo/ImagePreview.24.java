package com.velnetia.printage.views.photo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.libs.LibJPEG;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.nuPhotoPage;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Photo page with three bars. Borders use mRecyclerView, sub-borders use mRecyclerViewS, and
 * filters or basic adjustments use mRecyclerViewF. Each adapter looks up its holders in its own
 * RecyclerView by adapter position.
 */
public class ImagePreview extends nuPhotoPage
{
    RecyclerView mRecyclerView, mRecyclerViewS, mRecyclerViewF;
    LinearLayout buttonBarWrapper;
    FrameLayout filterWrapper;
    int borderBarWidth, borderIconSize, borderBarSubWidth, borderIconSubSize, filterBarHeight, filterIconSize;

    int imgId, filterCat;
    FrameModels frameList;
    ImageModels.ImageModel imageItem;
    FrameModels.FrameModel frameItem;
    String productName, localeCountry;
    ArrayList<BorderInfo> curBorderInfo;
    byte[] cMap;
	boolean filterBarVisible;

    /**
     * Row of the border bar. Its icon path depends on locale, product and whether it is the
     * selected borderId.
     */
    class BorderBarViewHolder extends RecyclerView.ViewHolder
    {
        private View root;
        private PicassoView icon;

        private BorderBarViewHolder(View root)
        {
            super(root);
            this.root = root;

            icon = root.findViewById(R.id.border_bar_icon);
        }

        private void setData(int position)
        {
            String path = curBorderInfo.get(position).image;
            // JP icons live beside the others with a "jp-" prefix, so "/icon/a.png" becomes
            // "/icon/jp-a.png".
            if (localeCountry.equals("JP")) path = path.replace("/icon/", "/icon/jp-");

            // canvas3 marks the selection with a background drawable instead of the "R" icon
            // variant.
            if (productName.equals("canvas3"))
            {
                if (frameItem.borderId == position) icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_background));
                else icon.setBackgroundDrawable(null);
            }
            else
            {
                // The selected border uses the highlighted "R" icon variant
                if (frameItem.borderId == position) path = path.replace(".png", "R.png");
            }
            icon.setSource(path);
        }
    }

    public class BorderBarAdapter extends RecyclerView.Adapter<BorderBarViewHolder>
    {
        @Override
        public BorderBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.border_bar_item, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = borderIconSize;
            layoutParams.height = borderBarWidth;
            view.setLayoutParams(layoutParams);

            PicassoView icon = view.findViewById(R.id.border_bar_icon);
            // The icon takes 4/5 of the cell. Multiplying first keeps integer precision: 100 gives
            // 80, and 99 gives 396/5 = 79.
            icon.setSize(borderIconSize * 4/5, borderIconSize * 4/5);

            return new BorderBarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BorderBarViewHolder holder, final int position)
        {
            // With only one border there is nothing to choose. Items are made invisible, keeping
            // their space, and get no click listener.
            if (curBorderInfo.size() > 1)
            {
                holder.setData(position);
                holder.root.setVisibility(View.VISIBLE);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Border taps are ignored while the filter bar is showing.
                        if (!(filterBarVisible && filterWrapper.getVisibility() == View.VISIBLE)) switchBorder(position);
                    }
                });
            }
            else holder.root.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onViewAttachedToWindow(BorderBarViewHolder holder)
        {
            int position = holder.getAdapterPosition();
            if (productName.equals("canvas3"))
            {
                if (frameItem.borderId == position) holder.icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_background));
                else holder.icon.setBackgroundDrawable(null);
            }
            else
            {
                String path = curBorderInfo.get(position).image;
                if (localeCountry.equals("JP")) path = path.replace("/icon/", "/icon/jp-");
                if (frameItem.borderId == position) path = path.replace(".png", "R.png");
                holder.icon.setSource(path);
            }
        }

        @Override
        public void onViewRecycled(BorderBarViewHolder holder)
        {
            // Drop the listener so a recycled view cannot fire with the position captured at its
            // old bind.
            holder.root.setOnClickListener(null);
        }

        @Override
        public int getItemCount()
        {
            return curBorderInfo.size();
        }

        /**
         * Moves the highlight from oldPosition to newPosition on visible holders only. Off-screen
         * items pick up borderId when they are bound or attached.
         */
        public void updateIconBackground(int oldPosition, int newPosition)
        {
            BorderBarViewHolder holder = (BorderBarViewHolder) mRecyclerView.findViewHolderForAdapterPosition(oldPosition);
            if (holder != null)
            {
                if (productName.equals("canvas3"))
                {
                    holder.icon.setBackgroundDrawable(null);
                }
                else
                {
                    String path = curBorderInfo.get(oldPosition).image;
                    if (localeCountry.equals("JP")) path = path.replace("/icon/", "/icon/jp-");
                    holder.icon.setSource(path);
                }
            }

            holder = (BorderBarViewHolder) mRecyclerView.findViewHolderForAdapterPosition(newPosition);
            if (holder != null)
            {
                if (productName.equals("canvas3"))
                {
                    holder.icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_background));
                }
                else
                {
                    String path = curBorderInfo.get(newPosition).image;
                    if (localeCountry.equals("JP")) path = path.replace("/icon/", "/icon/jp-");
                    // Selected icons use the "R" variant. For example, "/icon/frame.png" in JP
                    // becomes "/icon/jp-frame.png", then "/icon/jp-frameR.png". Every ".png" in
                    // the path is replaced.
                    path = path.replace(".png", "R.png");
                    holder.icon.setSource(path);
                }
            }
        }

        /**
         * Re-bind every laid-out holder, for example after curBorderInfo or borderId changes.
         */
        public void updateIconBackgroundAll()
        {
            for (int i = 0; i < curBorderInfo.size(); i++)
            {
                BorderBarViewHolder holder = (BorderBarViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) holder.setData(i);
            }
        }
    }

    /**
     * Row of the sub-border bar for the current border. The selected entry is frameItem.layoutId.
     */
    class SubBorderBarViewHolder extends RecyclerView.ViewHolder
    {
        private View root;
        private PicassoView icon;

        private SubBorderBarViewHolder(View root)
        {
            super(root);
            this.root = root;

            icon = root.findViewById(R.id.border_bar_icon);
        }

        private void setData(int position)
        {
            // Sub-border icons come from the currently selected border's list, and the entry at
            // layoutId is highlighted.
            String path = curBorderInfo.get(frameItem.borderId).subBorder.get(position);
            if (frameItem.layoutId == position) path = path.replace(".png", "R.png");
            icon.setSource(path);
        }

    }

    /**
     * Lists the sub-borders of frameItem.borderId. Taps call switchOrientation.
     */
    public class SubBorderBarAdapter extends RecyclerView.Adapter<SubBorderBarViewHolder>
    {
        @Override
        public SubBorderBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.border_bar_item, parent, false);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = borderIconSubSize;
            layoutParams.height = borderBarSubWidth;
            view.setLayoutParams(layoutParams);

            PicassoView icon = view.findViewById(R.id.border_bar_icon);
            icon.setSize(borderIconSubSize, borderBarSubWidth);

            return new SubBorderBarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SubBorderBarViewHolder holder, final int position)
        {
            // An empty sub-border list leaves the item invisible with no click listener.
            if (curBorderInfo.get(frameItem.borderId).subBorder.size() > 0)
            {
                holder.setData(position);
                holder.root.setVisibility(View.VISIBLE);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Same rule as the border bar: sub-border taps are ignored while the
                        // filter bar is showing.
                        if (!(filterBarVisible && filterWrapper.getVisibility() == View.VISIBLE)) switchOrientation(position);
                    }
                });
            }
            else holder.root.setVisibility(View.INVISIBLE);

        }

        @Override
        public void onViewAttachedToWindow(SubBorderBarViewHolder holder)
        {
            int position = holder.getAdapterPosition();
            String path = curBorderInfo.get(frameItem.borderId).subBorder.get(position);
            if (frameItem.layoutId == position) path = path.replace(".png", "R.png");
            holder.icon.setSource(path);
        }

        @Override
        public void onViewRecycled(SubBorderBarViewHolder holder)
        {
            holder.root.setOnClickListener(null);
        }

        @Override
        public int getItemCount()
        {
            // Before a frame is chosen, the count comes from the first frame's border.
            if (frameItem != null) return curBorderInfo.get(frameItem.borderId).subBorder.size();
            return curBorderInfo.get(((FrameModels.FrameModel) frameList.get(0)).borderId).subBorder.size();
        }

        public void updateIconBackground(int oldPosition, int newPosition)
        {
            SubBorderBarViewHolder holder = (SubBorderBarViewHolder) mRecyclerViewS.findViewHolderForAdapterPosition(oldPosition);
            if (holder != null)
            {
                String path = curBorderInfo.get(frameItem.borderId).subBorder.get(oldPosition);
                holder.icon.setSource(path);
            }

            holder = (SubBorderBarViewHolder) mRecyclerViewS.findViewHolderForAdapterPosition(newPosition);
            if (holder != null)
            {
                String path = curBorderInfo.get(frameItem.borderId).subBorder.get(newPosition);
                path = path.replace(".png", "R.png");
                holder.icon.setSource(path);
            }
        }

        public void updateIconBackgroundAll()
        {
            // Guard against a borderId that no longer indexes curBorderInfo.
            if (frameItem != null && frameItem.borderId < curBorderInfo.size())
            {
                ArrayList<String> sb = curBorderInfo.get(frameItem.borderId).subBorder;
                for (int i = 0; i < sb.size(); i++)
                {
                    SubBorderBarViewHolder holder = (SubBorderBarViewHolder) mRecyclerViewS.findViewHolderForAdapterPosition(i);
                    if (holder != null) holder.setData(i);
                }
            }
        }
    }

    /**
     * Row of the filter bar, showing a thumbnail and a name. The current choice is bold in
     * colorMain.
     */
    class FilterBarViewHolder extends RecyclerView.ViewHolder
    {
        private View root;
        private PicassoView icon;
        private TextView name;

        private FilterBarViewHolder(View root)
        {
            super(root);
            this.root = root;

            icon = root.findViewById(R.id.filter_bar_icon);
            name = root.findViewById(R.id.filter_bar_name);
        }

        private void setData(int n)
        {
            if (n > 0)
            {
                // Each filter's thumbnail is cached as a file named URL + "-" + type. Index 0 is
                // the unfiltered source that the others are built from, so it is never generated
                // here.
                File aFile = new File(imageItem.URL + "-" + AppInfo.filterType[n]);
                if (!aFile.exists())
                {
                    // Build the filtered thumbnail from the unfiltered one, on a centred square crop
                    try
                    {
                        FileInputStream fisObj = new FileInputStream(new File(imageItem.URL + "-" +  AppInfo.filterType[0]));
                        FileDescriptor fdObj = fisObj.getFD();
                        BitmapFactory.Options bo = new BitmapFactory.Options();
                        // A mutable ARGB_8888 bitmap is decoded so the filter can write into its
                        // pixels.
                        bo.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bo.inPurgeable = true;
                        bo.inInputShareable = true;
                        bo.inDither = false;
                        bo.inPreferQualityOverSpeed = AppInfo.decodeHQ;
                        bo.inMutable = true;

                        Bitmap imageToProcess = BitmapFactory.decodeFileDescriptor(fdObj, null, bo);
                        int w = imageToProcess.getWidth();
                        int h = imageToProcess.getHeight();

                        int ww, hh, oX = 0, oY = 0;
                        // Centred square crop on the shorter side. For example, w=400 and h=300
                        // give ww=hh=300, oX=(400-300)>>1=50 and oY=0.
                        if (w > h)
                        {
                            ww = h;
                            hh = h;
                            oX = (w - ww) >> 1;
                        }
                        else
                        {
                            ww = w;
                            hh = w;
                            oY = (h - hh) >> 1;
                        }

                        // When Main.mContext is null this step is skipped, and the file below is
                        // written from the unprocessed crop source.
                        if (Main.mContext != null) specialFilter(imageToProcess, AppInfo.filterType[n], 256, oX, oY, ww, hh, cMap, Main.mContext);

                        try { aFile.createNewFile(); }
                        catch (IOException e) { e.printStackTrace(); }

                        FileOutputStream fos = new FileOutputStream(aFile);
                        LibJPEG.compress(imageToProcess, AppInfo.thumbIQ, fos);
                        fos.close();

                        // Recycle only after compress has consumed the pixels.
                        if (imageToProcess != null && !imageToProcess.isRecycled()) imageToProcess.recycle();
                        System.gc();
                        fisObj.close();
                    }
                    catch (IOException e) { e.printStackTrace(); }

                }
            }

            icon.updatePicassoParam(imageItem.URL + "-" +  AppInfo.filterType[n], imageItem.exifOrientation,
                    imageItem.URL + "-" +  AppInfo.filterType[n], imageItem.exifOrientation, "dynamic");
            name.setText(AppInfo.filterName[n]);

            // A missing FilterParams for imgId means no entry is highlighted.
            FrameModels.FrameModel.FilterParams filterParams = frameItem.filterImg.get(imgId);
            if (filterParams != null && filterParams.type.equals(AppInfo.filterType[n]))
            {
                name.setTextColor(getResources().getColor(R.color.colorMain));
                name.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                name.setTextColor(getResources().getColor(R.color.black));
                name.setTypeface(null, Typeface.NORMAL);
            }
        }

        /**
         * Basic icons are fixed assets passed with orientation 1. This expects frameItem.filterImg
         * to already hold an entry at imgId.
         */
        private void setDataBasic(int n)
        {
            icon.updatePicassoParam(AppInfo.basicTypeIcon[n], 1, AppInfo.basicTypeIcon[n], 1, "dynamic");
            name.setText(AppInfo.basicName[n]);
            if (frameItem.filterImg.get(imgId).basicType.equals(AppInfo.basicType[n]))
            {
                name.setTextColor(getResources().getColor(R.color.colorMain));
                name.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                name.setTextColor(getResources().getColor(R.color.black));
                name.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Shows filters when filterCat is 0 and basic adjustments when it is 1, always for image imgId
     * of frameItem.
     */
    public class FilterBarAdapter extends RecyclerView.Adapter<FilterBarViewHolder>
    {
        @Override
        public FilterBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_bar_item, parent, false);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = filterBarHeight;
            layoutParams.height = filterBarHeight;
            view.setLayoutParams(layoutParams);

            PicassoView pv = view.findViewById(R.id.filter_bar_icon);
            pv.setSize(filterIconSize, filterIconSize);

            TextView tv = view.findViewById(R.id.filter_bar_name);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.rearrangeFont);

            return new FilterBarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FilterBarViewHolder holder, final int position)
        {
            // Category 0 needs imageItem because its thumbnails derive from imageItem.URL. Other
            // categories use fixed icons. Otherwise the cell is hidden but keeps its space.
            if ((filterCat == 0 && imageItem != null) || filterCat > 0)
            {
                switch (filterCat)
                {
                    case 0:
                        holder.setData(position);
                        break;
                    case 1:
                        holder.setDataBasic(position);
                        break;
                }
                holder.root.setVisibility(View.VISIBLE);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        v.clearAnimation();
                        v.startAnimation(AnimationModel.filterClick());

                        FrameModels.FrameModel.FilterParams filterParams = frameItem.filterImg.get(imgId);


                        String[] types = new String[0];
                        String favorite = "";
                        int oldPosition = 0;

                        switch (filterCat)
                        {
                            case 0:
                                types = AppInfo.filterType;
                                favorite = filterParams.type;
                                break;
                            case 1:
                                types = AppInfo.basicType;
                                favorite = filterParams.basicType;
                                break;
                        }

                        // If the stored choice matches no entry, oldPosition stays 0.
                        for (int i = 0; i < types.length; i++)
                        {
                            if (favorite.equals(types[i]))
                            {
                                oldPosition = i;
                                break;
                            }
                        }

                        // A tap on a new entry switches the selection. A tap on the already
                        // selected entry only reopens its progress control, with the button bar
                        // shown only if that bar is visible.
                        if (!favorite.equals(types[position]))
                        {
                            // Move the highlight before the params change. Holders that are not
                            // laid out come back null and are skipped.
                            updateIconText((FilterBarViewHolder)mRecyclerViewF.findViewHolderForAdapterPosition(oldPosition),
                                    (FilterBarViewHolder)mRecyclerViewF.findViewHolderForAdapterPosition(position));

                            switch (filterCat)
                            {
                                case 0:
                                    filterParams.type = AppInfo.filterType[position];
                                    // A new filter always starts at strength 256, and the previous
                                    // cMap is replaced with an empty array before updateFilter
                                    // runs.
                                    filterParams.strength = 256;
                                    // Remember the chosen filter under "favoriteFilterF". Basic
                                    // choices use "favoriteFilterB".
                                    Main.localStorageW.putString("favoriteFilterF", AppInfo.filterType[position]).apply();
                                    cMap = new byte[0];
                                    updateFilterProgress(false, false);
                                    updateFilter();
                                    break;
                                case 1:
                                    filterParams.basicType = AppInfo.basicType[position];
                                    Main.localStorageW.putString("favoriteFilterB", AppInfo.basicType[position]).apply();

                                    // Only entry 0 of the basic list resets brightness, contrast,
                                    // saturation and temperature to 128 and reapplies the filter.
                                    // Other entries only change basicType.
                                    if (position == 0)
                                    {
                                        filterParams.brightness = 128;
                                        filterParams.contrast = 128;
                                        filterParams.saturation = 128;
                                        filterParams.temperature = 128;
                                        updateFilter();
                                    }
                                    updateBasicProgress(false, true);
                                    break;
                            }
                        }
                        else
                        {
                            boolean buttonBarAvailable = buttonBarWrapper != null && buttonBarWrapper.getVisibility() == View.VISIBLE;
                            switch (filterCat)
                            {
                                case 0:
                                    updateFilterProgress(false, buttonBarAvailable);
                                    break;
                                case 1:
                                    updateBasicProgress(false, buttonBarAvailable);
                                    break;
                            }
                        }
                    }
                });
            }
            else holder.root.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onViewAttachedToWindow(FilterBarViewHolder holder)
        {
            int position = holder.getAdapterPosition();
            // Pad filterImg with default FilterParams up to imgId so that get(imgId) below cannot
            // go out of range. For example, size 2 and imgId 4 adds entries at 2, 3 and 4.
            if (frameItem.filterImg.size() <= imgId) for (int i = frameItem.filterImg.size(); i <= imgId; i++) frameItem.filterImg.add(new FrameModels.FrameModel.FilterParams());
            FrameModels.FrameModel.FilterParams filterParams = frameItem.filterImg.get(imgId);

            if (filterCat == 0)
            {
                if (filterParams.type.equals(AppInfo.filterType[position]))
                {
                    holder.name.setTextColor(getResources().getColor(R.color.colorMain));
                    holder.name.setTypeface(null, Typeface.BOLD);
                }
                else
                {
                    holder.name.setTextColor(getResources().getColor(R.color.black));
                    holder.name.setTypeface(null, Typeface.NORMAL);
                }
            }
            else
            {
                if (filterParams.basicType.equals(AppInfo.basicType[position]))
                {
                    holder.name.setTextColor(getResources().getColor(R.color.colorMain));
                    holder.name.setTypeface(null, Typeface.BOLD);
                }
                else
                {
                    holder.name.setTextColor(getResources().getColor(R.color.black));
                    holder.name.setTypeface(null, Typeface.NORMAL);
                }
            }
        }

        @Override
        public void onViewRecycled(FilterBarViewHolder holder)
        {
            holder.root.setOnClickListener(null);
        }

        @Override
        public int getItemCount()
        {
            // Unknown categories fall back to the filter list length.
            switch (filterCat)
            {
                case 0: return AppInfo.filterType.length;
                case 1: return AppInfo.basicType.length;
            }
            return AppInfo.filterType.length;
        }

        public void updateIconText(FilterBarViewHolder holderOld, FilterBarViewHolder holderNew)
        {
            if (holderOld != null)
            {
                holderOld.name.setTextColor(getResources().getColor(R.color.black));
                holderOld.name.setTypeface(null, Typeface.NORMAL);
            }

            if (holderNew != null)
            {
                holderNew.name.setTextColor(getResources().getColor(R.color.colorMain));
                holderNew.name.setTypeface(null, Typeface.BOLD);
            }
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
    }
}
