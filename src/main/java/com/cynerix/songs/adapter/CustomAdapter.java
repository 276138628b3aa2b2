/*
 * Shows one image per drawable resource id in imageId, reusing recycled rows through a Holder
 * stored as each row's tag.
 */
package com.cynerix.songs.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cynerix.songs.R;

public class CustomAdapter extends BaseAdapter {
    Context context;
		int imageId[];
    /**
     * Each instance's own, so no adapter keeps an earlier activity's context; getView inflates
     * through its own context and never reads it.
     */
    private LayoutInflater inflater=null;
    public CustomAdapter(Context context, int[] imageId) {
        this.context = context;
        this.imageId = imageId;
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        // There is one row per resource id; an empty array gives an empty list.
        return imageId.length;
    }
    @Override
    public Object getItem(int position) {
        // Both the item and its id are simply the position.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    public class Holder
    {
        ImageView img;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        // A new row is inflated and tagged only when none is offered for reuse; a recycled row
        // takes its ImageView from the stored Holder.
        if(convertView==null){
            holder=new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.program_list,parent,false);
            holder.img =(ImageView) convertView.findViewById(R.id.imageView1);
            convertView.setTag(holder);
        }
        else{
            holder=(Holder) convertView.getTag();
        }
        holder.img.setImageResource(imageId[position]);
        return convertView;
    }
}
