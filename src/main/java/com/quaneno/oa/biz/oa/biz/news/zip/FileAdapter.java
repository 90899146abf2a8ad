/*
 * Lists local files and folders, showing each one's name, an icon and either its size or a folder
 * label. Each row is bound from the File at its position. Directories get the folder drawable and
 * the fixed label. Other files get a formatted byte length and an icon chosen from the file name.
 */
package com.quaneno.oa.biz.oa.biz.news.zip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.util.CommonUtils;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.core.storage.FileUtils2;

import java.io.File;

/**
 * 文件列表
 *
 */
public class FileAdapter extends BaseHeaderAdapter<File> {

    public FileAdapter(Context context) {
        super(context);
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.oa_item_file, parent, false);
        BaseTypeViewHolder holder = new BaseTypeViewHolder(itemView, viewType);
        return holder;
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        final File item = getItem(position);
        if (item == null) {
            return;
        }
        ImageView iv_file = (ImageView) holder.getView(R.id.iv_file);
        TextView nameTextView = (TextView) holder.getView(R.id.tv_name);
        TextView tv_size = (TextView) holder.getView(R.id.tv_size);
        nameTextView.setText(item.getName());

        if (item.isDirectory()) {
            // Both branches set the icon and the size text, because recycled rows would otherwise
            // keep a previous item's values. The icon is applied as the view background, not as
            // its image.
            iv_file.setBackgroundResource(R.drawable.common_file_dir);
            tv_size.setText("文件夹");
        } else {
            // File.length() is read at every bind, so it reflects the file on disk at that moment,
            // and a file that no longer exists reads as 0.
            tv_size.setText(FileUtils2.formatSize(item.length()));
            iv_file.setBackgroundResource(CommonUtils.getFileIconRes(item.getName()));

        }

    }
}
