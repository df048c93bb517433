/*
 * Binds Article items to rows, keeping each row's child views in a holder stored in the row's tag.
 * The read state comes from readIds, which is loaded from UserConfig's article history in the
 * constructor and again by loadReadIds, and is grown by addReadId. Changing either readIds method
 * refreshes the list; setSortTagVisible does not.
 */
package com.zenvator.humanities.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import app.userconfig.UserConfig;
import app.util.BitmapUtils;
import app.util.DateUtils;
import app.util.NumberFormatter;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.humanities.R;
import com.zenvator.humanities.model.Article;

import java.util.ArrayList;

/**
 * Article list adapter. A row is shown checked when its article id is in readIds.
 */
public class ArticleAdapter extends ArrayAdapter<Article> {
    private boolean showSortTag;
    /**
     * Changed in place by addReadId. loadReadIds replaces its contents with the stored history,
     * which drops ids added only in memory.
     */
    private ArrayList<String> readIds = new ArrayList<>();
    private LayoutInflater inflater;
    private UserConfig readStore = UserConfig.getInstance();

    public ArticleAdapter(Context context) {
        super(context, R.layout.item_article_layout);
        inflater = LayoutInflater.from(getContext());

        loadReadIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleViewHolder holder;
        // A new row is inflated and its holder built only when there is no view to reuse;
        // otherwise the stored holder is read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_article_layout, parent, false);
            holder = new ArticleViewHolder();
            holder.sortTag = convertView.findViewById(R.id.tag_text);
            holder.titleView = convertView.findViewById(R.id.text_title);
            holder.readCountView = convertView.findViewById(R.id.text_read_count);
            holder.dateView = convertView.findViewById(R.id.text_date);
            holder.videoIcon = convertView.findViewById(R.id.video_flag);
            holder.thumbnailView = convertView.findViewById(R.id.image_thumbnail);
            convertView.setTag(holder);
            AutoLayoutUtils.apply(convertView);
        } else {
            holder = (ArticleViewHolder) convertView.getTag();
        }

        Article article = getItem(position);
        // The sort tag is visible only while showSortTag is set. Sorts other than 1 to 3 leave
        // the text and background the reused view already had.
        holder.sortTag.setVisibility(showSortTag ? View.VISIBLE : View.GONE);
        switch (article.getArticleSort()) {
            case 1:
                holder.sortTag.setText(R.string.text_read);
                holder.sortTag.setBackgroundResource(2131099894);
                break;
            case 2:
                holder.sortTag.setText(R.string.text_learn);
                holder.sortTag.setBackgroundResource(2131099889);
                break;
            case 3:
                holder.sortTag.setText(R.string.text_chat);
                holder.sortTag.setBackgroundResource(2131099893);
                break;
        }
        holder.titleView.setText(article.getTitle());
        // The read count is shown through NumberFormatter rather than as a raw number.
        holder.readCountView.setText(NumberFormatter.format(article.getReadCount()));
        holder.dateView.setText(DateUtils.formatDate(article.getCreateTime()));
        BitmapUtils.loadImage(holder.thumbnailView, article.getThumbPicture(), R.drawable.img_default_article);
        // The video icon is shown only for article type 2 and explicitly hidden otherwise, so
        // reused rows don't keep a stale icon.
        holder.videoIcon.setVisibility(article.getArticleType() == 2 ? View.VISIBLE : View.GONE);
        ((Checkable) convertView).setChecked(readIds.contains(article.getArticleId()));
        return convertView;
    }

    private class ArticleViewHolder {
        TextView sortTag;
        TextView titleView;
        TextView readCountView;
        TextView dateView;
        ImageView thumbnailView;
        ImageView videoIcon;
    }

    public void addReadId(String articleId) {
        // Null or empty ids are ignored. An id already present causes no refresh.
        if (TextUtils.isEmpty(articleId)) {
            return;
        }
        if (!readIds.contains(articleId)) {
            readIds.add(articleId);
            notifyDataSetChanged();
        }
    }

    public Article getLastItem() {
        // Returns null for an empty adapter instead of throwing.
        return isEmpty() ? null : getItem(getCount() - 1);
    }

    public void loadReadIds() {
        // Clearing first keeps ids from appearing twice when the history is reloaded.
        readIds.clear();
        readIds.addAll(readStore.getArticleHistory());
        notifyDataSetChanged();
    }

    public void setSortTagVisible(boolean visible) {
        // No refresh is triggered here, so the change only shows on rows bound afterwards; set it
        // before adding data or call notifyDataSetChanged.
        showSortTag = visible;
    }
}
