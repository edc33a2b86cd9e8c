/*
 * Shows a list of verse references passed in the fragment arguments and opens the chosen verse in
 * the reader. onCreateView disables the drawer, wires the list and starts LoadReferencesTask. The
 * task parses each "name:lesson:verse" string off the main thread, loads the verse text from that
 * lesson's JSON file and hands the results to a ReferencesArrayAdapter. Tapping a row saves its
 * chapter, lesson and verse ids in shared preferences and swaps in TeluguBibleFragment, and
 * onDestroyView turns the drawer back on.
 */
package com.altalor.booklibrary.references;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altalor.booklibrary.AbstractBookActivity;
import com.altalor.booklibrary.R;
import com.altalor.booklibrary.TeluguBibleFragment;
import com.altalor.booklibrary.utils.AppConstants;
import com.altalor.booklibrary.utils.ParseJson;
import com.altalor.booklibrary.utils.VerseData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReferencesFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Read by the background task, so it must be filled before the task is executed.
	 */
	private String[] folder_names;
	private ListView reflv;
	private View rootView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.references_layout, container, false);

		((AbstractBookActivity) getActivity()).resetActionBar();

		((AbstractBookActivity) getActivity()).enableDisableDrawer(false);
		getActivity().setTitle("References");

		Bundle args = getArguments();
		// Without arguments nothing is loaded and the list is never set up.
		if (args != null) {
			List<String> references = args.getStringArrayList("references");

			folder_names = getResources().getStringArray(R.array.folder_names);
			reflv = rootView.findViewById(R.id.references_list);
			// The empty view stays visible until an adapter with at least one verse is set.
			reflv.setEmptyView(rootView.findViewById(R.id.empty_list_view));
			reflv.setOnItemClickListener(this);

			LoadReferencesTask loadReferencesTask = new LoadReferencesTask(getActivity());
			loadReferencesTask.execute(references);
		}
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		VerseData verseData = (VerseData) adapterView.getItemAtPosition(pos);
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
				getResources().getString(R.string.selectedSearchData), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(AppConstants.CHAPTER_ID_KEY, verseData.getChapterId());
		editor.putInt(AppConstants.LESSON_ID_KEY, verseData.getLessonId());
		editor.putInt(AppConstants.VERSE_ID_KEY, verseData.getVerseId());

		Bundle params = new Bundle();
		params.putBoolean("isLaunchedFromSearchActivity", true);

		// The ids are committed synchronously before the reader fragment is created and shown, so
		// they are already stored when it starts.
		editor.commit();

		Fragment fragment = new TeluguBibleFragment();
		fragment.setArguments(params);

		android.app.FragmentManager fm = getFragmentManager();
		// Adding the transaction to the back stack lets Back return to this list.
		fm.beginTransaction().addToBackStack(null).replace(R.id.frame_container, fragment).commit();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((AbstractBookActivity) getActivity()).enableDisableDrawer(true);
	}

	private class LoadReferencesTask extends AsyncTask<List<String>, Void, List<VerseData>> {

		private ProgressDialog pd;
		private final Context context;

		public LoadReferencesTask(Context context) {
			this.context = context;
		}

		@Override
		protected List<VerseData> doInBackground(List<String>... params) {

			List<VerseData> verseDataList = new ArrayList<VerseData>();

			if (params.length > 0) {

				List<String> references = params[0];

				// For example, "Name:3:16" splits into chapter name "Name", lesson 3 and the
				// 0-based verse id 15. Strings without exactly three parts are ignored.
				for (String s : references) {
					String[] tokens = s.split(":");
					if (tokens != null && tokens.length == 3) {
						String chapterName = tokens[0];
						int lessonId = Integer.parseInt(tokens[1]);
						final int verseId = Integer.parseInt(tokens[2]) - 1;

						// Chapter names are matched as prefixes of folder names. An unmatched name
						// gives -1, the array access inside the try then throws, and that
						// reference is skipped like any other load failure.
						int index = getMatchingIndex(folder_names, chapterName);
						try {
							ParseJson parseJson = new ParseJson(context, AppConstants.FOLDER_PREFIX + File.separator + folder_names[index]
									+ File.separator + lessonId + ".json");
							verseDataList.add(new VerseData(index, lessonId, verseId, parseJson.getVerse(verseId)));
						} catch (Exception e) {
							// references that cannot be loaded are skipped
						}

					}

				}

			}

			return verseDataList;
		}

		@Override
		public void onPreExecute() {
			pd = ProgressDialog.show(context, null, "Loading..", true);
		}

		public void onPostExecute(List<VerseData> verseDataList) {
			// An empty result sets no adapter, so the empty view stays shown.
			if (verseDataList != null && verseDataList.size() > 0) {
				ReferencesArrayAdapter referencesArrayAdapter = new ReferencesArrayAdapter(context, verseDataList);
				reflv.setAdapter(referencesArrayAdapter);
			}

			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
		}

		/**
		 * Returns the index of the first entry that starts with prefix, or -1 when none does.
		 */
		private int getMatchingIndex(String[] list, String prefix) {
			for (int i = 0; i < list.length; i++) {
				String next = list[i];
				if (next.startsWith(prefix)) {
					return i;
				}
			}
			return -1;
		}
	}

}
