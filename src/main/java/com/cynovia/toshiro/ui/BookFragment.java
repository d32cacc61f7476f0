/*
 * Shows one page of books in a grid whose adapter HomeActivity supplies for the page number kept
 * in the arguments. A tap opens the book through the application controller, and BookTouchListener
 * handles a downward swipe. A long press starts a drag that carries the book's id.
 */
package com.cynovia.toshiro.ui;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cynovia.toshiro.HomeActivity;
import com.cynovia.toshiro.R;
import com.cynovia.toshiro.core.NotebookController;
import com.cynovia.toshiro.core.storage.Book;
import com.cynovia.toshiro.core.storage.BookAdapter;

public class BookFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    private BookAdapter bookAdapter;
    private GridView bookGrid;
    
    
    /**
     * The page goes into the arguments bundle so it is still there when the system recreates the
     * fragment.
     */
    public static final BookFragment newInstance(int page) 
    {
		BookFragment f = new BookFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		f.setArguments(bundle);
		
		return f;
	}

    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate( R.layout.fragment_book, container, false);
		bookGrid = view.findViewById(R.id.gvBooks);

		bookGrid.setOnTouchListener(new BookTouchListener(this));
		bookGrid.setOnItemClickListener(this);
		bookGrid.setOnItemLongClickListener(this);
		
		return view;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// If the host is not a HomeActivity, the adapter stays null and the grid shows nothing.
		if(getActivity() instanceof HomeActivity)
			bookAdapter = ((HomeActivity)getActivity()).getNotebook(getArguments().getInt("page"));
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// This runs after onCreateView, so bookGrid is already set.
		bookGrid.setAdapter(bookAdapter);
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
	{
		Book book = (Book)adapterView.getAdapter().getItem(position);
		((NotebookController)getActivity().getApplicationContext()).openNotebook(book);
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// The pressed cell stays dimmed to 0.3 alpha. The drag starts from the activity's
		// container view, carries the item id as plain text and passes the cell itself as local
		// state.
		view.setAlpha(0.3f);
		view.setVisibility(View.INVISIBLE);
		view.setVisibility(View.VISIBLE);

		View v = getActivity().findViewById(R.id.vBookContainer);

		view.invalidate();
		BookDragShadowBuilder shadowBuilder = new BookDragShadowBuilder(view); 
		ClipData.Item item = new ClipData.Item(String.valueOf(id));
		String[] clipDescription = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};

		ClipData dragData = new ClipData("book_delegate", clipDescription, item);
		v.startDrag(dragData, shadowBuilder, view, 0);
		
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}
}
