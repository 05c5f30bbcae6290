/*
 * Shows a fixed list of social links built from two parallel arrays, one of names and one of
 * icons. The list is built in onActivityCreated, not in initDataset. LiveAdapter renders each
 * SocialLine, and a tap calls show with the row's position. show matches the entry's name against
 * each name constant to decide whether to open the photo gallery activity or a web page.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.GalleryPreview_Activity;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

public class Live_List_F extends AzimovList_F {
	
	private String PHOTO_GALLERY = "Photo Gallery";
	private String SXSOCIAL = "ExampleSocial";
	private String SXSOCIAL_URL = "http://social.example";
	private String SXSOCIAL_URL_NEW = "http://social.example/user_session/new";
	private String HP_EPRINT = "HP ePrint";
	private String HP_EPRINT_URL = "http://portal.example/lxp/aboutHP/";
	private String TWITTER = "ExampleFest on Twitter";
	private String TWITTER_URL_MOBILE = "http://mobile.twitter.com/ExampleFest";
	private String FACEBOOK = "ExampleFest on Facebook";
	/**
	 * Names and icons are paired by index, so both arrays must keep the same order. The loop runs
	 * over the names, so an icons array shorter than the names array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] socialLineNames = {PHOTO_GALLERY, SXSOCIAL, HP_EPRINT, TWITTER, FACEBOOK};
	private int[] socialLineThumbs = {R.drawable.photos_icon, R.drawable.sxsocial_icon, R.drawable.hp_icon, R.drawable.twitter_icon, R.drawable.facebook_icon};
	private List<SocialLine> listSocialLines;
	
	@Override
	public void initDataset() {
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listSocialLines = new ArrayList<SocialLine>();
		for(int i = 0; i < socialLineNames.length; ++i) {
			SocialLine sl = new SocialLine();
			sl.setName(socialLineNames[i]);
			sl.setImage(socialLineThumbs[i]);
			listSocialLines.add(sl);
		}
		setListAdapter(new LiveAdapter(getActivity(), listSocialLines));
	}
	private void show(int pos) {
		SocialLine line = listSocialLines.get(pos);
		// Dispatch compares names, so each name must be unique; a name that matches no branch does
		// nothing when tapped.
		if(line.getName().equals(PHOTO_GALLERY)) {
			startActivity(new Intent(getActivity(), GalleryPreview_Activity.class));
		} else if(line.getName().equals(SXSOCIAL)) {
			Util.openWebsite(getActivity(), SXSOCIAL_URL, SXSOCIAL, false, false);
		} else if(line.getName().equals(HP_EPRINT)) {
			Util.openWebsite(getActivity(), HP_EPRINT_URL, HP_EPRINT, false, false);
		} else if(line.getName().equals(TWITTER)) {
			Util.openWebsite(getActivity(), TWITTER_URL_MOBILE, TWITTER, false, false);
		} else if(line.getName().equals(FACEBOOK)) {
			// The Facebook address comes from the info_facebook_url setting, unlike the other
			// links, which are fixed in fields.
			Util.openWebsite(getActivity(), Settings.getString("info_facebook_url"), FACEBOOK, false, false);
		}
		
	}
	
	private class SocialLine {
		private int id;
		private int image;
		private String name;
		
		public void setId(int id) {
			this.id = id;
		}
		
		public int getId() {
			return id;
		}
		
		public void setImage(int image) {
			this.image = image;
		}
		
		public int getImage() {
			return image;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
	}
	
	private class LiveAdapter extends BaseAdapter {
		
		final LayoutInflater inflater;
		final List<SocialLine> listItems;
		
		LiveAdapter(Context context, List<SocialLine> list) {
            inflater = LayoutInflater.from(context);
            listItems = list;
        }
		
		
		@Override
		public int getCount() {
			return listItems.size();
		}
	
		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, since the list never changes after it is built.
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
            // A new row is inflated only when no recycled view is given; a recycled row reuses the
            // ViewHolder kept in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
	            convertView = inflater.inflate(R.layout.live_row, null);
	           
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.live_thumbnail);
                holder.name = (TextView) convertView.findViewById(R.id.live_name);
                convertView.setTag(holder);
            } else {
               holder = (ViewHolder) convertView.getTag();
            }
            
            try {
				holder.thumbnail.setImageResource(listItems.get(position).getImage());
			} catch (OutOfMemoryError e) {
				Logger.e("LiveAdapter.getView", e.getMessage());
			}
            
            holder.name.setText(listItems.get(position).getName());
            
            // The listener is set on every bind, so a recycled row opens its current position
            // rather than the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
            		show(position);
            	}
            });
            
	        return convertView;
	    }
		
		private class ViewHolder {
		   	ImageView thumbnail;
		   	TextView name;
		}
	}
}
