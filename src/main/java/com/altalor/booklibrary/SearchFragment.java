/*
 * Telugu verse search screen that takes its text only from a custom on-screen keyboard. The
 * Unicode query lives in UnicodeEditBoxText, and the edit box only shows its toASCII rendering.
 * The boolean array states picks which chapters are searched, and three quick-filter checkboxes
 * and a per-chapter dialog both edit it. Pressing Enter runs SearchTask, which scans the lesson
 * JSON files of each selected chapter in the background and fills the result list. Tapping a
 * result saves its chapter, lesson and verse ids to preferences and opens TeluguBibleFragment.
 * Each search that finds verses is saved to history, and the history dialog can load a saved term
 * back into the box.
 */
package com.altalor.booklibrary;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalor.booklibrary.search.SearchArrayAdapter;
import com.altalor.booklibrary.search.history.SearchHistoryCursorAdapter;
import com.altalor.booklibrary.search.history.SearchHistoryDBHelper;
import com.altalor.booklibrary.search.history.SearchHistoryData;
import com.altalor.booklibrary.utils.AppConstants;
import com.altalor.booklibrary.utils.ParseJson;
import com.altalor.booklibrary.utils.VerseData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The fragment is itself the listener for clicks, keyboard actions, result-list taps and checkbox
 * changes, so each handler tells its sources apart by view id or key code.
 */
@SuppressWarnings("deprecation")
public class SearchFragment extends Fragment implements View.OnClickListener, View.OnKeyListener, KeyboardView.OnKeyboardActionListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Unicode form of the query and the one copy every edit changes. Each keyboard action updates
	 * it first and then redraws the edit box from it with toASCII, so the two forms never differ.
	 */
	private String UnicodeEditBoxText;
	private EditText editText;
	private ListView lv;
	private View rootView;
	private KeyboardView keyboardView;
	private Keyboard keyboard;
	private Keyboard keyboard_shift;
	/**
	 * folder_names is indexed by chapter id cid, and chapter_names, no_of_lessons and states use
	 * the same index; lessons of chapter cid are numbered 1..no_of_lessons[cid].
	 */
	private String folder_names[];
	private String chapter_names[];
	private int no_of_lessons[];
	private boolean[] states;
	private Dialog dialog;
	private CheckBox oldTestamentCheckBox,newTestamentCheckBox,currentCheckBox;
	/**
	 * Read from the activity's preferences and used directly as an index into folder_names and
	 * states, so it must be a valid chapter index.
	 */
	private int current_cid;

	/**
	 * The layout is only built the first time; when the fragment comes back from the back stack
	 * the old rootView is returned, so the query, results and keyboard state are kept, while the
	 * action bar and title are reset every time.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		((AbstractBookActivity) getActivity()).resetActionBar();
		getActivity().setTitle("Search");
		if(!mIsRestoredFromBackstack) {
			rootView = inflater.inflate(R.layout.search, container, false);
			Typeface teluguFont = com.altalor.booklibrary.utils.Utility.getFont(getActivity());
			keyboardView = rootView.findViewById(R.id.keyboardView);
			// Two layouts that the shift key swaps on the same KeyboardView.
			keyboard = new Keyboard(getActivity(), R.xml.qwerty);
			keyboard_shift = new Keyboard(getActivity(), R.xml.shift_keys);

			keyboardView.setKeyboard(keyboard);
			keyboardView.setEnabled(true);
			keyboardView.setPreviewEnabled(true);
			keyboardView.setOnKeyListener(this);
			keyboardView.setOnKeyboardActionListener(this);
			lv = rootView.findViewById(R.id.listView1);
			lv.setTextFilterEnabled(true);
			lv.setOnItemClickListener(this);
			lv.setEmptyView(rootView.findViewById(R.id.empty_list_view));

			ImageButton ihelp = rootView.findViewById(R.id.help);
			ihelp.setOnClickListener(this);

			folder_names = com.altalor.booklibrary.utils.Utility.getFolderNames(rootView.getContext());
			chapter_names = com.altalor.booklibrary.utils.Utility.getChapterNames(rootView.getContext());
			no_of_lessons = getResources().getIntArray(R.array.no_of_lessons);

			UnicodeEditBoxText = "";
			editText = rootView.findViewById(R.id.editText);
			// TYPE_NULL stops the edit box from taking text through the system input method, so
			// characters arrive only through this fragment's onKey(int, int[]) handler.
			editText.setInputType(InputType.TYPE_NULL);
			editText.setText("");

			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
				editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			}


			editText.setCursorVisible(true);
			// The hint goes through toASCII like all Telugu text shown in the edit box, because
			// the box draws with the Telugu font.
			editText.setHint(com.altalor.booklibrary.utils.Utility.toASCII(getActivity(), "శోధన ఇక్కడ టైప్ చేయండి."));
			editText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleKeyboardVisibility();
				}
			});
			editText.setTypeface(teluguFont);
			editText.setSelection(editText.getText().length());

			ImageButton clearButton = rootView.findViewById(R.id.text_clear_button);
			clearButton.setOnClickListener(this);

			ImageButton listChaptersButton = rootView.findViewById(R.id.list_of_chapter_button);
			listChaptersButton.setOnClickListener(this);

			oldTestamentCheckBox = rootView.findViewById(R.id.old_testament_check);
			oldTestamentCheckBox.setOnCheckedChangeListener(this);

			newTestamentCheckBox = rootView.findViewById(R.id.new_testament_check);
			newTestamentCheckBox.setOnCheckedChangeListener(this);
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getLocalClassName(), Context.MODE_PRIVATE);
			// Falls back to chapter 0 when no chapter id has been saved yet.
			current_cid = sharedPreferences.getInt(AppConstants.CHAPTER_ID_KEY, 0);

			currentCheckBox = rootView.findViewById(R.id.current_chapter_check);
			currentCheckBox.setText(folder_names[current_cid]+" Only");
			currentCheckBox.setOnCheckedChangeListener(this);

			// Sized to match folder_names and all set to true, so by default a search covers every
			// chapter.
			states = new boolean [folder_names.length];
			Arrays.fill(states, true);
		}
		return rootView;
	}

	// -----------------------------------------------------------
	// Flag for handling issues with back stacks
	// -----------------------------------------------------------
	private boolean mIsRestoredFromBackstack = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// onCreate runs once per fragment instance, so the first onCreateView after it always
		// inflates a new layout.
		mIsRestoredFromBackstack = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if(itemId == R.id.search_menu_history)
		{
			showSearchHistory();
		}
		// The menu event is passed to super, but true is returned whatever item was picked.
		super.onOptionsItemSelected(item);
		return true;
	}

	/**
	 * Opens a full-screen list of past search terms read through a cursor, and replaces any
	 * history dialog already showing.
	 */
	private void showSearchHistory() {
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		// Kept in the field so a later call can dismiss it and the row handler below can close it.
		dialog = new Dialog(getActivity(),android.R.style.Theme_DeviceDefault);
		dialog.setContentView(R.layout.history_layout);
		dialog.setTitle("Search History");

		// Get the list view and set the adapter from there
		ListView listView = dialog.findViewById(R.id.listView1);
		listView.setEmptyView(dialog.findViewById(R.id.empty_list_view));

		// We need to create an adapter with the cursor so that we can read
		// the data from it and put it in the list
		final SearchHistoryDBHelper historyDBHelper = new SearchHistoryDBHelper(getActivity());
		final Cursor historyCursor = historyDBHelper.getHistory();
		CursorAdapter historyListAdapter =
				new SearchHistoryCursorAdapter(getActivity(),R.layout.search_history_list_item,historyCursor);
		listView.setAdapter(historyListAdapter);		

		// Set a item selected listener to pick the current search
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// The adapter hands back its cursor moved to the tapped row, and
						// extractVerse reads that row.
						Cursor cursor = (Cursor) parent.getItemAtPosition(position);
						SearchHistoryData searchHistoryData = SearchHistoryDBHelper.extractVerse(cursor);
						// The Unicode term is restored first and the edit box is then drawn from
						// it, the same order every keyboard edit uses.
						UnicodeEditBoxText = searchHistoryData.getWord();
						editText.setText(com.altalor.booklibrary.utils.Utility.toASCII(
								getActivity(),UnicodeEditBoxText
								)
						);
						editText.setSelection(editText.getText().length());
						dialog.dismiss();
						/* show the keyboard again so user can say SEARCH hopefully :p*/
						int visibility = keyboardView.getVisibility();
						if(visibility == View.INVISIBLE || visibility == View.GONE){
							keyboardView.setVisibility(View.VISIBLE);
						}
					}
				});		
		// The history's cursor and helper are released with the dialog, however it is closed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				historyCursor.close();
				historyDBHelper.close();
			}
		});
		dialog.show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// -----------------------------------------------------------
		// Setting up this flag makes onCreateView() reuse the existing
		// views when this fragment comes back from the back-stack.
		// -----------------------------------------------------------
		mIsRestoredFromBackstack = true;
	}

	/**
	 * Builds one checkbox per chapter from the current states; the dialog's choices are copied
	 * into states only when OK is pressed, and Cancel leaves states unchanged.
	 */
	private void showChaptersDialog() {
		
		// This local dialog hides the field of the same name, so the history dialog kept in the
		// field is not touched.
		final Dialog dialog = new Dialog(getActivity(), com.sathish.CommonLib.Utility.getDialogTheme(true));
		dialog.setTitle("Select Chapters to Search");
		dialog.setContentView(R.layout.dialog_search_filter_chapters);

		LinearLayout linearLayout = dialog.findViewById(R.id.linear_layout_choose_chapters);

		Typeface teluguFont = Typeface.createFromAsset(getActivity().getAssets(), "Telugu.ttf");
		int color = Color.RED;
		for (int i = 0; i < folder_names.length; i++) 
		{
			CheckBox checkBox = new CheckBox(getActivity());
			// The OK handler finds each checkbox again by the same index-plus-offset id.
			checkBox.setId(i+12345);
			if(states[i]){
				checkBox.setChecked(true);
			}
			else{
				checkBox.setChecked(false);
			}
			// From index 39 on, the colour changes from red to purple (white before Honeycomb) and
			// stays that way for the rest of the loop, marking the chapters the new-testament
			// checkbox covers.
			if(i==39)
			{
				color = Color.rgb(76,0,153);
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
					color = Color.WHITE;
			}
			checkBox.setTextColor(color);
			checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			checkBox.setTypeface(teluguFont);
			// Each label is the Telugu chapter name in the Telugu font, followed by the folder
			// name in small monospace text built with spans.
			checkBox.append(com.altalor.booklibrary.utils.Utility.toASCII(getActivity(), " " + chapter_names[i]) + " - ");
			String eng_desc = folder_names[i];
			Spannable desc = new SpannableString(eng_desc);
			desc.setSpan(new TypefaceSpan("monospace"), 0, eng_desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			desc.setSpan(new AbsoluteSizeSpan(15, true), 0, eng_desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			checkBox.append(desc);
			linearLayout.addView(checkBox);
		}
		
		Button cancelButton = dialog.findViewById(R.id.cancel_list_of_chapters);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		Button okButton = dialog.findViewById(R.id.ok_list_of_chapters);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				/* Save the states */
				for (int i = 0; i < folder_names.length; i++) 
				{
					// A checkbox that cannot be found counts as not selected.
					CheckBox checkBox = dialog.findViewById(i+12345);
					if(checkBox != null)
					{
						states[i] = checkBox.isChecked();
					}
					else
					{
						states[i] = false;
					}
				}

				/* Logic to Check the Old Testament,New Testament and Current Chapter Check Boxes */
				boolean toOldTestamentCheck=true;
				boolean toNewTestamentCheck=true;
				boolean toCurrentCheck=false;
				boolean alltrue=true;
				// The listeners are taken off so the setChecked calls below do not run
				// onCheckedChanged, which would clear states and rebuild it from the three
				// checkboxes, losing the choices just saved.
				oldTestamentCheckBox.setOnCheckedChangeListener(null);
				newTestamentCheckBox.setOnCheckedChangeListener(null);
				currentCheckBox.setOnCheckedChangeListener(null);

				for(int i=0;i<folder_names.length;i++){
					if(i>38){
						toOldTestamentCheck&=!states[i];
						toNewTestamentCheck&=states[i];
					}
					else{
						toOldTestamentCheck&=states[i];
						toNewTestamentCheck&=!states[i];
					}
					if(i!=current_cid)
						toCurrentCheck|=states[i];
					alltrue&=states[i];
				}
				// When every chapter is selected, the chapters from 39 on make toOldTestamentCheck
				// false, so both boxes are set to checked directly.
				if(alltrue==false){ //not all chapters are selected
					oldTestamentCheckBox.setChecked(toOldTestamentCheck);
					newTestamentCheckBox.setChecked(toNewTestamentCheck);
				}
				else{ //all chapters are selected
					oldTestamentCheckBox.setChecked(true);
					newTestamentCheckBox.setChecked(true);
				}

				// current chapter only: it is selected and no other chapter is
				toCurrentCheck = !toCurrentCheck & states[current_cid];
				// Example: with current_cid 5 and only states[5] true, no other chapter set the
				// flag, so it becomes !false & true = true.
				currentCheckBox.setChecked(toCurrentCheck);
				// Put back only after all three boxes are set, so later user taps reach
				// onCheckedChanged again.
				oldTestamentCheckBox.setOnCheckedChangeListener(SearchFragment.this);
				newTestamentCheckBox.setOnCheckedChangeListener(SearchFragment.this);
				currentCheckBox.setOnCheckedChangeListener(SearchFragment.this);

				if (dialog != null && dialog.isShowing()) 
				{ 
					dialog.dismiss(); 
				}
			}
		});
		dialog.show();
	}

	private void toggleKeyboardVisibility() 
	{
		// Found by the same id as the keyboardView field, so it is the same view.
		KeyboardView keyboardView = rootView.findViewById(R.id.keyboardView);
		int visibility = keyboardView.getVisibility();
		switch (visibility) {
			case View.GONE:
			case View.INVISIBLE:
				keyboardView.setVisibility(View.VISIBLE);
				break;
			case View.VISIBLE:
				// INVISIBLE rather than GONE, so the keyboard keeps its space in the layout.
				keyboardView.setVisibility(View.INVISIBLE);
				break;				
			default:
				break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returning false leaves every key event on the keyboard view unhandled.
		return false;
	}

	public boolean myOnKeyDown(int keyCode, KeyEvent event) 
	{
		// The method returns false only when this press was used to hide a visible keyboard.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			int visibility = keyboardView.getVisibility();
			if(visibility == View.VISIBLE)
			{
				// A visible keyboard is hidden and the back press goes no further; when the
				// keyboard is already hidden the method returns true.
				keyboardView.setVisibility(View.INVISIBLE);
				return false;
			}
		}
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_fragment_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPress(int primaryCode) 
	{
		AudioManager am = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
		// Plays a click at half volume on every key press, before the key is handled.
		am.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);
	}

	@Override
	public void onRelease(int primaryCode) 
	{
	}

	/**
	 * Every branch, even one that ignores the key, ends by moving the cursor to the end of the
	 * redrawn text.
	 */
	@Override
	public void onKey(int primaryCode, int[] keyCodes) 
	{
		boolean isMisplacedSign = false;
		// 10 is newline, which starts a search, and 32 is space.
		if (primaryCode == Keyboard.KEYCODE_DELETE) 
		{
			BackSpace();
		}
		else if(primaryCode == 10)
		{
			// A new task is made for each Enter because an AsyncTask can run only once. states is
			// passed in so the task can later pick the empty-list message.
			SearchTask task = new SearchTask();
			task.execute(states);
		}
		else if (primaryCode == Keyboard.KEYCODE_SHIFT) 
		{
			if (keyboardView.getKeyboard() == keyboard_shift) 
			{
				keyboardView.setKeyboard(keyboard);
			}
			else 
			{
				keyboardView.setKeyboard(keyboard_shift);
			}		
			// After the layout swap, enabling, preview and both listeners are set again on the
			// view.
			keyboardView.setEnabled(true);
			keyboardView.setPreviewEnabled(true);
			keyboardView.setOnKeyListener(this);
			keyboardView.setOnKeyboardActionListener(this);
		}
		else if(primaryCode == Keyboard.KEYCODE_CANCEL)
		{
			toggleKeyboardVisibility();
		}
		else if(primaryCode==32)
		{
			// A space is added without the vowel-sign check in the next branch.
			UnicodeEditBoxText = UnicodeEditBoxText + (char)primaryCode;
			editText.setText(com.altalor.booklibrary.utils.Utility.toASCII(getActivity(), UnicodeEditBoxText));
		}        
		else
		{
			char lastChar;
			int len=UnicodeEditBoxText.length();
			if(len>0)
			{
				lastChar = UnicodeEditBoxText.charAt(len-1);
			}
			else
			{
				lastChar='\0';
			}
			// a vowel sign may not follow another vowel sign or start the text
			isMisplacedSign = (primaryCode<='\u0c4d') & (primaryCode>='\u0c3e') & ((lastChar>='\u0c3e')&(lastChar<='\u0c4d')|(lastChar=='\0'));
			if(isMisplacedSign==false)
			{
				UnicodeEditBoxText = UnicodeEditBoxText + (char)primaryCode;
				editText.setText(com.altalor.booklibrary.utils.Utility.toASCII(getActivity(), UnicodeEditBoxText));
			}
		}
		editText.setSelection(editText.getText().length());
	}

	@Override
	public void onText(CharSequence text) 
	{
	}

	@Override
	public void swipeLeft() 
	{
	}

	@Override
	public void swipeRight() 
	{

	}

	@Override
	public void swipeDown() 
	{
	}

	@Override
	public void swipeUp() 
	{
	}

	/**
	 * Removes only the last UTF-16 char of the Unicode text, which may be one vowel sign on its
	 * own; length 1 clears the box directly, and empty text is left alone.
	 */
	void BackSpace()
	{
		int len = UnicodeEditBoxText.length();
		if(len==1)
		{
			UnicodeEditBoxText="";
			editText.setText("");			
		}
		else if(len == 0)
		{
			// Do Nothing
		}
		else 
		{
			UnicodeEditBoxText = UnicodeEditBoxText.substring(0,len-1);
			editText.setText(com.altalor.booklibrary.utils.Utility.toASCII(getActivity(), UnicodeEditBoxText));
		}	
	}

	/**
	 * Runs with the chapter flags as its parameter, reports the running hit count as progress and
	 * returns the matched verses. Cancelling the progress dialog cancels the task, and onCancelled
	 * shows the partial results.
	 */
	private class SearchTask extends AsyncTask<boolean[], Integer, List<VerseData>> implements DialogInterface.OnCancelListener {

		private String error;
		private ProgressDialog pd;
		private String editTextStr;
		private boolean []task_states;

		public SearchTask() {
			// The rendered query is captured when the task is built on the UI thread;
			// doInBackground passes it to the search along with UnicodeEditBoxText.
			editTextStr = com.altalor.booklibrary.utils.Utility.toASCII(getActivity(), UnicodeEditBoxText);
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());
			pd.setCancelable(true);
			pd.setOnCancelListener(this);
			pd.setMessage("Searching....");
			pd.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// For example, after 12 hits the dialog reads "Searching...\n12 results found".
			pd.setMessage("Searching...\n" + values[0] + " results found");
		}

		@Override
		protected List<VerseData> doInBackground(boolean [] ...params) {
			List<VerseData> versesList = new ArrayList<VerseData>();
			task_states = params[0]; /* boolean[] */
			// With an empty query no file is read and an empty list is returned.
			if(editTextStr.length() > 0)
			{
				int count = 0;
				ParseJson parseJson;
				try 
				{
					for(int cid = 0; cid < folder_names.length; cid++)
					{
						if (states[cid] == false)
							continue;
						for(int lid = 1; lid <= no_of_lessons[cid]; lid++)
						{
							// Lesson files are read from FOLDER_PREFIX/<folder name>/<lesson
							// number>.json, and searchVerses returns a map from verse number to
							// verse text.
							parseJson = new ParseJson(getActivity(),AppConstants.FOLDER_PREFIX+ File.separator + folder_names[cid]+File.separator+lid+".json");
							Map<Integer, String> filterMap = parseJson.searchVerses(UnicodeEditBoxText, editTextStr);

							for(Map.Entry<Integer, String> entry: filterMap.entrySet())
							{
								versesList.add(new VerseData(cid,lid,entry.getKey(),entry.getValue()));
								count ++;
							}
							// Progress is posted after each lesson file, and a cancel is noticed
							// only between files, returning the verses found so far.
							publishProgress(count);
							if(isCancelled()) return versesList;
						}	
					}
				} 
				catch (Exception e) 
				{
					// Any exception stops the whole scan; its message goes into error, and the
					// verses collected before it are still returned.
					error = e.getMessage();					
				}

			}
			return versesList;
		}

		@Override
		protected void onPostExecute(List<VerseData> versesdata) 
		{
			// Nothing is shown if the edit box has been emptied by the time the task ends. The
			// adapter also gets the rendered query text.
			if(editText.getText().length() > 0)
			{
				SearchArrayAdapter arrayAdapter = new SearchArrayAdapter(getActivity(), versesdata,editText.getText().toString());
				lv.setAdapter(arrayAdapter);
				if(versesdata.size() <= 0)
				{
					boolean isAnySelected = false;
					for(int i=0;i<folder_names.length;i++)
					{
						// Picks which empty-list message appears.
						isAnySelected |= task_states[i];
					}
					TextView emptyView = rootView.findViewById(R.id.list_view_no_messages);
					if(!isAnySelected){
						emptyView.setText("Choose atleast one chapter to Search.");
					}
					else{
						emptyView.setText("No Verses found");
					}
				}
				else{
					// Save the search term to the history
					SearchHistoryDBHelper searchHistoryDBHelper=new SearchHistoryDBHelper(getActivity());
					// Only searches with at least one result are saved, stamped with the current
					// time and the Unicode term.
					searchHistoryDBHelper.setHistory(new SearchHistoryData(System.currentTimeMillis(),UnicodeEditBoxText));
				}
			}
			try 
			{
				// Dismissing the dialog is wrapped so that any exception it throws is ignored.
				if (pd != null && pd.isShowing()) 
				{
					pd.dismiss();
				}
			}
			catch (Exception e) {
				// do nothing
			}
		}

		@Override
		protected void onCancelled(List<VerseData> verseDatas) {
			// still show the list of verses till the point search was cancelled
			onPostExecute(verseDatas);
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// cancel(true) also allows the worker thread to be interrupted.
			cancel(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Open the clicked verse in the TeluguBibleFragment at its chapter and lesson
		VerseData verseData = (VerseData)parent.getItemAtPosition(pos);
		SharedPreferences sharedPreferences;
		sharedPreferences = getActivity().getSharedPreferences(
				getResources().getString(R.string.selectedSearchData), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The chapter, lesson and verse ids go into the preferences file named by the
		// selectedSearchData string; commit writes them synchronously before the new fragment is
		// created.
		editor.putInt(AppConstants.CHAPTER_ID_KEY, verseData.getChapterId());
		editor.putInt(AppConstants.LESSON_ID_KEY,verseData.getLessonId());
		editor.putInt(AppConstants.VERSE_ID_KEY,verseData.getVerseId());
		Bundle params = new Bundle();
		params.putBoolean("isLaunchedFromSearchActivity", true);
		editor.commit();

		Fragment fragment = new TeluguBibleFragment();
		fragment.setArguments(params);
		// The new fragment is added to the back stack, so Back returns here, and onDestroyView's
		// flag makes onCreateView reuse the old views and results.
		getFragmentManager().beginTransaction()
				.addToBackStack(null)
				.replace(R.id.frame_container, fragment)
				.commit();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// states is rebuilt from scratch on each change: clear all, add the current chapter if its
		// box was just checked, then 0..38 if old is checked and 39 onward if new is checked.
		Arrays.fill(states, false);
		int buttonId = buttonView.getId();
		if(buttonId == R.id.current_chapter_check) {
			if(isChecked){
				// Unchecking these boxes runs this method again for each of them, and each run
				// clears states. The outer call then sets states[current_cid] after they return,
				// so the current chapter ends up as the only one selected.
				oldTestamentCheckBox.setChecked(false);
				newTestamentCheckBox.setChecked(false);
				states[current_cid]=true;
			}
		}
		else if(buttonId == R.id.old_testament_check) {
			if(isChecked){
				currentCheckBox.setChecked(false);
			}

		}
		else if(buttonId == R.id.new_testament_check) {
			if(isChecked){
				currentCheckBox.setChecked(false);
			}
		}
		if(oldTestamentCheckBox.isChecked()){
			// Math.min keeps the loop in range if there are fewer than 39 chapters.
			for (int i = 0; i < Math.min(39, folder_names.length); i++){
				states[i]=true;
			}
		}
		if(newTestamentCheckBox.isChecked()){
			for(int i=39;i<folder_names.length;i++){
				states[i]=true;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.text_clear_button) {
			// The edit box and the Unicode text are cleared together so they stay in step.
			editText.setText("");
			UnicodeEditBoxText="";
		}
		else if(viewId == R.id.help) {
			Intent in = new Intent(getActivity(),HelpActivity.class);
			startActivity(in);
		}
		else if(viewId == R.id.list_of_chapter_button) {
			// Chapter choices made in the dialog take effect only when its OK button is pressed.
			showChaptersDialog();
		}
	}
}
