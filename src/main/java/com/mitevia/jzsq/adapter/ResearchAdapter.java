/*
 * Feeds a survey list whose rows are grouped under section headers, with a header pinned at the
 * top that follows scrolling. getView builds a new row for each position based on its question
 * type: type 1 shows a section header, type 2 a rating bar and type 3 a text answer box. Answers
 * flow back into the list's beans: ratings find their bean through the position stored in the view
 * tag, and text edits through a position captured per watcher. Section lookups need
 * mFriendsPositions sorted ascending and aligned by index with mFriendsSections. The adapter also
 * acts as the scroll listener, which asks a PinnedHeaderListView to reconfigure its header on
 * every scroll.
 */
package com.mitevia.jzsq.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mitevia.jzsq.bean.ResearchBean;
import com.lanvezo.activity.R;
import com.lanvezo.view.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

public class ResearchAdapter extends BaseAdapter implements SectionIndexer,
		PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
	/**
	 * Position for which getPinnedHeaderState reports a hidden header, with -1 meaning no position
	 * is marked.
	 */
	private int mLocationPosition = -1;
	private LayoutInflater inflater;
	private List<ResearchBean> mResearchList;
	private Context context;
	private List<String> mFriendsSections;
	/**
	 * Holds the first list position of each section, in ascending order, so that index i matches
	 * mFriendsSections index i. Arrays.binarySearch in getSectionForPosition depends on this
	 * order.
	 */
	private List<Integer> mFriendsPositions;
	private RatingBarChangeListenerImpl ratingBarListenerImpl;
	private EditTextClickListenerImp editTextClickListenerImpl;
	private EditTextTouchListenerImpl editTextTouchListenerImpl;
	/**
	 * Holds the row whose answer box was last released by a touch, and getView gives focus back to
	 * that row's box when rows are rebuilt. It starts at 0, so before any touch, row 0 gets the
	 * focus if it is a type 3 row.
	 */
	private int clickPos;

	public ResearchAdapter(Context context, List<ResearchBean> list, List<String> mFriendsSections, List<Integer> mFriendsPositions) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		mResearchList = list;
		this.mFriendsSections = mFriendsSections;
		this.mFriendsPositions = mFriendsPositions;
		// Each of these listeners is a single shared instance; it identifies its row from the view
		// it receives rather than holding the row itself.
		ratingBarListenerImpl = new RatingBarChangeListenerImpl();
		editTextClickListenerImpl = new EditTextClickListenerImp();
		editTextTouchListenerImpl = new EditTextTouchListenerImpl();
	}

	@Override
	public int getCount() {
		return mResearchList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mResearchList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		ResearchBean researchBean = (ResearchBean)getItem(position);
		// Types 1 to 3 always inflate a new view instead of reusing convertView, so the
		// TextWatcher added below is never stacked onto a recycled answer box.
		if (researchBean.getResearchTypeId() == 1) {
			convertView = inflater.inflate(R.layout.jz_research_item_score, null);
		}else if (researchBean.getResearchTypeId() == 2) {
			convertView = inflater.inflate(R.layout.jz_research_item_score, null);
		}else if (researchBean.getResearchTypeId() == 3) {
			convertView = inflater.inflate(R.layout.jz_research_item_short_answer, null);
		}
		LinearLayout idLayout = (LinearLayout) convertView.findViewById(R.id.friends_item_header_parent);
		TextView idTitle = (TextView) convertView.findViewById(R.id.friends_list_header_text);
		View viewQuestion = convertView.findViewById(R.id.layQuestion);
		// The header shows only on the first row of a section, and only for type 1. With positions
		// [0,4], row 4 maps to section 1 and getPositionForSection(1) is 4, so the row shows
		// mFriendsSections.get(1).
		if (getPositionForSection(section) == position && researchBean.getResearchTypeId() == 1) {
			idLayout.setVisibility(View.VISIBLE);
			idTitle.setText(mFriendsSections.get(section));
			viewQuestion.setVisibility(View.GONE);
		} else {
			idLayout.setVisibility(View.GONE);
			viewQuestion.setVisibility(View.VISIBLE);
			TextView tvQuestion = (TextView)convertView.findViewById(R.id.tvQuestion);
			tvQuestion.setText(researchBean.getResearchQuestionNo() + ". " + researchBean.getResearchQuestion());
			if (researchBean.getResearchTypeId() == 2) {//打分的
				RatingBar rbScore = (RatingBar)convertView.findViewById(R.id.rbScore);
				rbScore.setTag(position);
				// An empty answer means the question has not been rated yet. Otherwise the string
				// the rating listener stored, such as "3.5", is parsed back into a float.
				if (TextUtils.isEmpty(researchBean.getResearchAnswer())) {
					rbScore.setRating(0);
				}else {
					rbScore.setRating(Float.parseFloat(researchBean.getResearchAnswer()));
				}
				// The listener is attached after setRating, so setting the initial rating does not
				// write back into the bean.
				rbScore.setOnRatingBarChangeListener(ratingBarListenerImpl);
			}else if (researchBean.getResearchTypeId() == 3) {//简答题
				EditText etAnswer = (EditText)convertView.findViewById(R.id.etAnswer);
				etAnswer.setTag(position);
				etAnswer.setText(researchBean.getResearchAnswer());
				etAnswer.setOnTouchListener(editTextTouchListenerImpl);
				// The watcher is added after setText, so loading the stored answer does not fire
				// it. From then on, every edit writes the text into the bean at this position.
				etAnswer.addTextChangedListener(new TextWatcherImpl(position));
				// All answer boxes drop focus except the one in row clickPos, which keeps the
				// cursor in the box the user last touched.
				etAnswer.clearFocus();
				if(clickPos == position) {
					etAnswer.requestFocus();
				}
			}
		}
		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header is only moved when the list is a PinnedHeaderListView.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Looks up the section of a row and compares the row with the start of the next section. With
	 * positions [0,4], row 3 is in section 0 and the next section starts at 4; since 3 equals 4 -
	 * 1 the result is 2, while row 2 gives 1. In the last section getPositionForSection returns
	 * -1, so the result is always 1 there.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// 0: hidden, 1: visible, 2: pushed up by the next section header
		if (position < 0 
				|| mLocationPosition != -1 && mLocationPosition == position) {
			return 0;
		}
		mLocationPosition = -1;
		int realPosition = position;
		int section = getSectionForPosition(realPosition);
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1
				&& position == nextSectionPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int section = getSectionForPosition(position);
		// The title comes from the section that contains the row at the given position.
		String title = (String) getSections()[section];
		((TextView) header.findViewById(R.id.friends_list_header_text))
				.setText(title);
	}

	@Override
	public Object[] getSections() {
		return mFriendsSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections return -1, which getPinnedHeaderState uses to recognise that there
		// is no next section.
		if (section < 0 || section >= mFriendsSections.size()) {
			return -1;
		}
		return mFriendsPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		// An exact match returns the section index. A miss returns -(insertion point) - 1, so
		// -index - 2 gives the section that starts just before the row. With positions [0,4,9] and
		// row 6 the search returns -3, and 3 - 2 gives section 1.
		int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);
		return index >= 0 ? index : -index - 2;
	}
	
    private class TextWatcherImpl implements TextWatcher {
        private int position;

        public TextWatcherImpl(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
        	// Each change writes the whole current text into the bean at the position captured
        	// when this watcher was created.
        	mResearchList.get(position).setResearchAnswer(s.toString());
        }

    }
    
    /**
     * 打分
     */
    private class RatingBarChangeListenerImpl implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			int pos = (Integer) ratingBar.getTag();
			// The rating is stored as text, so 4 stars are saved as "4.0".
			mResearchList.get(pos).setResearchAnswer(rating + "");
		}
    	
    }
    
    private class EditTextClickListenerImp implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			EditText editText = (EditText) v;
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			int pos = (Integer) editText.getTag();
			// Places the cursor after the last character of the stored answer.
			editText.setSelection(mResearchList.get(pos).getResearchAnswer().length());
		}
    	
    }
    
    private class EditTextTouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The row is recorded on finger-up so the next getView pass can restore focus to
				// it. Returning false leaves the event to the EditText's normal handling.
				clickPos = (Integer) v.getTag();
			}
            return false;
		}
    	
    }

}
