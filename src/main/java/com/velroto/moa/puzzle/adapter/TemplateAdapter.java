/*
 * Shows a row of template buttons where the position held in unpos is drawn with its drawable from
 * templateList and every other position with the drawable at the same index in untemplateList.
 * Tapping an item moves unpos to that item, passes its position to the registered listener and
 * rebinds the whole list so the highlight follows the tap. The item count comes from templateList,
 * so untemplateList must be at least as long.
 */
package com.velroto.moa.puzzle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velroto.moa.util.DisplayUtils;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ViewHolder> {
    private Context context;
    private List<Integer> templateList;
    private List<Integer> untemplateList;
    /**
     * Selected position; starting at 0 means the first template is highlighted before any tap.
     */
    private int unpos = 0;

    private OnRvItemClickListener onRvItemClickListener;

    public TemplateAdapter(Context context, List<Integer> templateList, List<Integer> untemplateList) {
        this.context = context;
        this.templateList = templateList;
        this.untemplateList = untemplateList;
    }

    public void setOnRvItemClickListener(OnRvItemClickListener onRvItemClickListener) {
        this.onRvItemClickListener = onRvItemClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The 50dp square size is built as LinearLayout params and copied into RelativeLayout
        // params, which then get a 20dp right margin to space the buttons apart.
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                DisplayUtils.dip2px(context,50f),
                DisplayUtils.dip2px(context,50f));
        RelativeLayout.LayoutParams rImgParams = new RelativeLayout.LayoutParams(imgParams);
        rImgParams.setMargins(0, 0, DisplayUtils.dip2px(context,20f), 0);

        RelativeLayout r = new RelativeLayout(context);


        ImageButton img = new ImageButton(context);
        r.addView(img, rImgParams);

        ViewHolder holder = new ViewHolder(r);

        // The holder's constructor leaves imageView unset, so it is filled here; zero padding lets
        // the background drawable fill the whole button.
        holder.imageView = img;
        holder.imageView.setPadding(0, 0, 0, 0);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (unpos == position) {
            holder.imageView.setBackground(context.getResources().
                    getDrawable(templateList.get(position)));
        } else {
            holder.imageView.setBackground(context.getResources().
                    getDrawable(untemplateList.get(position)));
        }
        // The click handler is attached only while binding, so a listener set after items are
        // bound reaches them only on their next bind.
        if (onRvItemClickListener != null) {
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unpos = position;
                    onRvItemClickListener.onItemClick(position);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return templateList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    public interface OnRvItemClickListener {

        void onItemClick(int position);
    }
}
