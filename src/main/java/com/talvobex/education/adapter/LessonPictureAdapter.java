/*
 * Fills a list with one lesson card per entry: name, intro, teacher and score count as text, plus
 * a picture loaded off the UI thread. Each getView call inflates a new row and starts a
 * DownImageTask, which decodes the image in the background and sets it on that row's ImageView.
 * Tapping a row opens LessonInformationActivity for the lesson's code.
 */
package com.talvobex.education.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvobex.education.LessonInformationActivity;
import com.talvobex.education.R;
import com.talvobex.education.data.HttpTypeData.My_lesson_Return;
import com.talvobex.education.http.HttpUtils;

import java.io.InputStream;
import java.util.List;

public class LessonPictureAdapter extends BaseAdapter {
	/**
	 * Backing rows; must be non-null, since getCount and getView call into it directly.
	 */
	private List<My_lesson_Return> m_list_lesson;
	
	private int m_item_resource;
	private LayoutInflater m_item_inflater;
	private Context m_context;

	public LessonPictureAdapter(Context context,
			List<My_lesson_Return> i_lesson,int resource) {
		
		m_list_lesson = i_lesson;
		
		m_item_resource = resource;
		m_item_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_context = context;
	}
	
	/**
	 * Replaces the list reference only; the adapter does not redraw by itself, so the caller has
	 * to call notifyDataSetChanged afterwards.
	 */
	public void AddListData(List<My_lesson_Return> i_lesson){
		m_list_lesson = i_lesson;
	}
	
	@Override
	public int getCount() {
		return m_list_lesson.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list_lesson.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = m_item_inflater.inflate(m_item_resource, null);
		TextView lessonNameView = (TextView) view.findViewById(R.id.tv_lesson_picture_name);
		TextView lessonIntroView = (TextView) view.findViewById(R.id.tv_lesson_picture_intro);
		TextView lessonTeacherView = (TextView) view.findViewById(R.id.tv_lesson_picture_teacher);
		TextView lessonPeopleNum = (TextView) view.findViewById(R.id.tv_lesson_picture_peoplenum);
		ImageView lessonPictureImageView = (ImageView)view.findViewById(R.id.iv_lesson_picture);
		
		My_lesson_Return les = m_list_lesson.get(position);
		lessonNameView.setText(les.name);
		lessonIntroView.setText(les.intro);
		lessonTeacherView.setText(les.teacher);
		// score_num is an int, so it is turned into a String; passing it to setText directly would
		// be read as a resource id.
		lessonPeopleNum.setText( String.valueOf(les.score_num) );
		
		
		new DownImageTask(lessonPictureImageView).execute(m_list_lesson.get(position).img);
		
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context is cast to Activity in this handler, so an adapter built from a
				// non-Activity context fails with ClassCastException on the first tap, not at
				// construction. The result returns to that activity under request code 2001.
				Intent intent = new Intent(m_context, LessonInformationActivity.class);
				intent.putExtra("code", m_list_lesson.get(position).code);
				intent.putExtras(intent);
                ((Activity)m_context).startActivityForResult(intent, 2001);
                ((Activity)m_context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_null);
			}
		});
		
        return view;
	}
	
	class DownImageTask extends AsyncTask<String, Object, Bitmap> {
		private ImageView imageView;
		private String imageUrl;
		
		public DownImageTask(ImageView im_view) {
			super();
			this.imageView = im_view;
		}
		
		
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bit_map = null;
			InputStream inputStream = null;
			  try {
				  // The URL is written to HttpUtils.URL_PATH before getImageViewInputStream is
				  // called, since that call takes no argument.
				  imageUrl = params[0];
				  HttpUtils.URL_PATH = params[0];
				  inputStream = HttpUtils.getImageViewInputStream();
				  BitmapFactory.Options opt = new BitmapFactory.Options();
		          // RGB_565 stores two bytes per pixel instead of four, halving memory for each
		          // card picture at the cost of alpha.
		          opt.inPreferredConfig = Bitmap.Config.RGB_565;   
		           
		          opt.inPurgeable = true;  
		          opt.inInputShareable = true;
		          bit_map = BitmapFactory.decodeStream(inputStream, null, opt);
			} catch (Exception e) {
			} finally {
				try {
					// Closing in finally releases the stream whether decoding succeeded or threw.
					if (inputStream != null) inputStream.close();
				} catch (Exception e) {
				}
			}
			
			// Any exception leaves bit_map null, and onPostExecute then passes null to
			// setImageBitmap, which clears the picture.
			return bit_map;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			this.imageView.setImageBitmap(result);
			super.onPostExecute(result);
		}
		
	}
	
	final class ViewCache{
    	public TextView lessonNameView;
    	public TextView lessonIntroView;
    	public TextView lessonTeacherView;
    	public TextView lessonPeopleNum;
    	public ImageView lessonPictureImageView;
    }
}
