/*
 * Supplies the rows of a TV leanback list of downloaded games. The constructor takes the record
 * list from DownloadManager2 once, and getItemCount reports its size. The GeneralAdapter wrapper
 * calls onCreateViewHolder to inflate game_down_item, and each ViewHolder looks up its six views
 * once. onBindViewHolder then has bind fill those views from the record at that position.
 */
package com.fenmedex.opalyer.weijing.business.localgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenmedex.opalyer.weijing.CustomControl.ImageView16b9;
import com.fenmedex.opalyer.weijing.R;
import com.fenmedex.opalyer.weijing.Root.AppUtil;
import com.fenmedex.opalyer.weijing.business.download.DownloadManager2;
import com.fenmedex.opalyer.weijing.business.download.cache.GameInfo;
import com.fenmedex.opalyer.weijing.image.ImageLoader2;
import com.fenmedex.opalyer.weijing.util.BinaryReader;
import com.open.androidtvwidget.leanback.mode.OpenPresenter;

import java.util.List;

public class GameDownAdapter extends OpenPresenter {
    /**
     * The list returned by getRecords at construction; row positions index straight into it.
     */
    private List<GameInfo> games;// 游戏列表
    private Context context;
    private com.open.androidtvwidget.leanback.adapter.GeneralAdapter leanbackAdapter;

    public GameDownAdapter(Context context) {
        this.context = context;
        // Fetched once, so getItemCount and bind read the same list reference and agree on its
        // size.
        games = DownloadManager2.getInstance().getRecords();
    }

    @Override
    public void setAdapter(com.open.androidtvwidget.leanback.adapter.GeneralAdapter leanbackAdapter) {
        this.leanbackAdapter = leanbackAdapter;
    }

    @Override
    public OpenPresenter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建item视图
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_down_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int i) {
        // Every row uses the same layout, so all positions report view type 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public void onBindViewHolder(OpenPresenter.ViewHolder viewHolder, int position) {
        // Holders of any other class are left unbound.
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.bind(position);
        }
    }

    public class ViewHolder extends OpenPresenter.ViewHolder {

        ImageView16b9 cover;
        TextView nameText;
        TextView authorText;
        TextView sizeText;
        TextView timeText;
        TextView wordCountText;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = ButterKnife.findById(itemView, R.id.game_down_iv);
            nameText = ButterKnife.findById(itemView, R.id.game_down_name_tv);
            authorText = ButterKnife.findById(itemView, R.id.game_down_author_name_tv);
            sizeText = ButterKnife.findById(itemView, R.id.game_down_size_tv);
            timeText = ButterKnife.findById(itemView, R.id.game_down_time_tv);
            wordCountText = ButterKnife.findById(itemView, R.id.game_down_word_tv);
        }

        public void bind(int position) {
            // A position outside the list leaves the row showing whatever it was last bound to.
            if (position >= 0 && position < GameDownAdapter.this.getItemCount()) {
                GameInfo info = games.get(position);
                // Without gameData, name, author and word count come from GameInfo's own title,
                // extraData and extraFlag, and the time is shown with no "下载时间" prefix. With
                // gameData, those three fields come from gameData's name, author_name and word_num
                // instead.
                if (info.gameData == null) {
                    ImageLoader2.getInstance(context).load(info.iconUrl, cover, true);
                    nameText.setText(info.title);
                    authorText.setText("作者: " + info.extraData);
                    // The size label is built from mode in both branches.
                    sizeText.setText("游戏大小: " + BinaryReader.formatSize(info.mode));
                    timeText.setText(info.openTimeBackup);
                    wordCountText.setText("字数: " + AppUtil.formatCount(info.extraFlag));
                } else {
                    ImageLoader2.getInstance(context).load(info.iconUrl, cover, true);
                    nameText.setText(info.gameData.name);
                    authorText.setText("作者: " + info.gameData.author_name);
                    sizeText.setText("游戏大小: " + BinaryReader.formatSize(info.mode));
                    timeText.setText("下载时间: " + info.openTimeBackup);
                    wordCountText.setText("字数: " + AppUtil.formatCount(info.gameData.word_num));
                }
            }
        }
    }
}
