/*
 * Lists the recordings found in the recording directory and lets the user select, play, seek,
 * share, delete, convert or otherwise act on one. loadRecords turns the directory's files into
 * RecordingInfo entries, which are sorted and shown through RecordAdapter, and the adapter
 * highlights the selected row. Selecting a row by tap or long press releases any current
 * MediaPlayer, prepares a new one for that file and sets the seek bar and time label; a tap then
 * starts playback, while a long press opens an action menu. selectedName is the state that every
 * action reads, with an empty string meaning nothing is selected. Deleting and converting refresh
 * the screen by calling onCreate again with the saved bundle.
 */
package com.dralatro.hdvoicerecorder;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatro.hdvoicerecorder.dialogs.SaveDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class Records extends ListActivity
        implements AbsListView.OnScrollListener {

	/**
	 * Inflates R.layout.row for each RecordingInfo and gives the row at selectedPosition a
	 * highlight background; the initial -1 matches no row.
	 */
	private final class RecordAdapter extends ArrayAdapter<RecordingInfo> {

        /**
         * The highlight is decided in getView, so the rows must be redrawn for the new position to
         * show.
         */
        public final void setSelectedPosition(int position){
                selectedPosition = position;
                // inform the view of this change
                notifyDataSetChanged();
        }

        private int selectedPosition = -1;
        private ArrayList<RecordingInfo> records;


        public RecordAdapter(Context context, ArrayList<RecordingInfo> objects) {
            super(context, R.layout.row, objects);
            records = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
        	viewCount ++; 
            View v = convertView;
            try {
                // convertView is a recycled row; a new row is inflated only when there is none to
                // reuse.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.row, null);
                }
                LinearLayout ll = (LinearLayout)v.findViewById(R.id.LLRow);
                // The background is set on both branches because a recycled row may still carry
                // the highlight from another position.
                if(selectedPosition ==position)
                {
                    ll.setBackgroundColor(0xa0ff8000);
                }
                else
                   ll.setBackgroundColor(0x00000000);
                
                RecordingInfo o = records.get(position);
                if (o != null) {
                	  ImageView imageview = (ImageView) v.findViewById(R.id.icon); //get the imageview

                      
                      imageview.setImageResource(R.drawable.wav); //set drawable into imageview

                    TextView tv1 = (TextView) v.findViewById(R.id.toptext);
                    TextView tv2 = (TextView) v.findViewById(R.id.centerText);
                    TextView tv3 = (TextView) v.findViewById(R.id.bottomtext);
                    if (tv1 != null) {
                        tv1.setText(o.getName());                            
                    }
                    if(tv3 != null){
                        // The pattern gives year/month/day followed by 24-hour hours:minutes.
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        tv3.setText("Date: "+sdf.format(o.getDate()));
                    }
                    if(tv2 != null)
                        {
                            // The formatted file size, set by loadRecords.
                            tv2.setText("Size: "+o.getSize());
                    }
                }
            }
            catch (Exception e) {
            	// Any failure while binding is printed, and the partly filled row is still
            	// returned so the list keeps drawing.
            	e.printStackTrace(); 
            }
            return v;
        }
    }

	/**
	 * Replaced by loadRecords in onCreate; it is null when the directory is missing or cannot be
	 * listed, and then no adapter is set.
	 */
	private ArrayList<RecordingInfo> records = new ArrayList<RecordingInfo>();
	/**
	 * At most one player exists; every path in this class that creates a new one first stops and
	 * releases the old one, and null means nothing is prepared.
	 */
	private MediaPlayer player;
	private RecordAdapter adapter;
	/**
	 * Runs updateProgress on the main thread once a second while playback continues.
	 */
	private final Handler progressHandler = new Handler();
     @Override  
    public void onResume() {  
             super.onResume();   
     }
     @Override  
    public void onPause() {  
             super.onPause();   
     }
      
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
             MenuInflater inflater = getMenuInflater();
             inflater.inflate(R.menu.records, menu);
             return true;
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         switch (item.getItemId()) {
		// Stops playback before asking, then shows confirm_dialog with the delete-all text; Yes
		// runs deleteAllListener and No only dismisses the dialog.
		case R.id.menuDeleteAll:
	         Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	         vibrator.vibrate(40); 
	    	 stopPlayback();
		     AlertDialog.Builder dialog = new AlertDialog.Builder(Records.this);
		     
		     LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		     View layout = inflater.inflate(R.layout.confirm_dialog,
		                                    null);
		
		     dialog.setView(layout);
		     // The created dialog is kept in the field because the button listeners dismiss it
		     // through that field; the local builder only shares its name.
		     this.dialog = dialog.create();
		     this.dialog.show();
		     TextView textMsg = (TextView) layout.findViewById(R.id.textView1);
		     textMsg.setText(R.string.recordDeleteAll);
		     
		     Button yesButton = (Button) layout.findViewById(R.id.btnYes);
		     Button noButton = (Button) layout.findViewById(R.id.btnNo);
		     yesButton.setOnClickListener(deleteAllListener);
		     noButton.setOnClickListener(cancelListener); 
            break;
			
		default:
			
		}
         // Returns true for every item, including ones with no case here.
         return true;

     }
    /**
     * Kept so later refreshes can run onCreate again with the same bundle.
     */
    Bundle savedState;
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try{
            	savedState = savedInstanceState;
            	// A throw from loadRecords lands in the catch below, which shows a toast and
            	// finishes the activity.
            	records =  loadRecords(new File(RecorderSettings.recordDir));
                setContentView(R.layout.records);
                if(records != null)
                {
                	// The order comes from RecordingInfo's own compareTo.
                	Collections.sort(records);
                    adapter = new RecordAdapter(Records.this, records);
                    this.setListAdapter(adapter);
                }
               playButton = (ImageButton) findViewById(R.id.playButton); 

               playButton.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                   togglePlayback();
                 }
               });

               // The tag, "Play" or "Pause", is how togglePlayback decides whether to start or
               // pause, so it must always be set together with the icon.
               playButton.setTag("Play");
               
               timeText = (TextView) findViewById(R.id.TimeRecord);
               getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					return showRecordActions((ListView)parent, position);
				}
            	   
               });
           	seekBar = (SeekBar) findViewById(R.id.SeekBarPlayer);  
           	  // Seeks to the bar's progress only while playing; returning false lets the SeekBar
           	  // handle the touch itself as well.
           	  seekBar.setOnTouchListener(new View.OnTouchListener() { 
           	    @Override 
           	    public boolean onTouch(View v, MotionEvent event) { 
           	    	if(player != null){
           	    		if(player.isPlaying())
           	    		{
           	            SeekBar sb = (SeekBar)v; 
           	    		player.seekTo(sb.getProgress()); 
           	    		}
           	    	}
           	    return false; 
           	    } 
           	  });
           	// While monitoring is on, the layoutPub section is hidden.
           	if(RecorderSettings.isMonitoring){
        		RelativeLayout pub = (RelativeLayout) findViewById(R.id.layoutPub);
         	    pub.setVisibility(View.GONE);  		
        	}

            }catch(Exception ex)
            {
            	Log.e("Records", ex.getMessage());
            	Toast.makeText(this,"Error occured. Please try again later.",Toast.LENGTH_SHORT).show();
            	this.finish();
            }
    }
    ImageButton playButton;
    SeekBar seekBar ;  
 // reference to the TextView which shows the timings  
    TextView timeText;
    AlertDialog dialog;
    /**
     * Empty means no selection; the play, share, delete and convert buttons check for this before
     * acting.
     */
    String selectedName ="";
	int selectedIndex;
	/**
	 * Handles a long press: selects and highlights the row, swaps in a prepared player for its
	 * file, shows "00:00 / total" and opens the action menu. Returning true consumes the long
	 * press so no click follows it.
	 */
	protected final boolean showRecordActions(final ListView lv, int position) {
		ListAdapter listAdapter;
		try {
			listAdapter = lv.getAdapter();

		final RecordingInfo itemValue = (RecordingInfo) listAdapter.getItem(position);
		selectedIndex = position;
		adapter.setSelectedPosition(selectedIndex);
		try {
			// The old player is stopped, released and dropped before a new one is created for the
			// selected file.
			if (player != null) {
				player.stop();
				player.release();
				playButton.setImageResource(R.drawable.video_play_48);
				playButton.setTag ("Play");
				player = null;
				// Pauses 100 ms after the release before a new player is created.
				Thread.sleep(100);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		selectedName = itemValue.getName();
		player = new MediaPlayer();
		// The directory string is joined to the name directly, so recordDir must end with a path
		// separator for this path to be valid.
		player.setDataSource(RecorderSettings.recordDir + itemValue.getName());
		// prepare() works synchronously and throws for a file it cannot read; the outer catch then
		// releases the half-built player.
		player.prepare();

		seekBar.setMax(player.getDuration());

        long time = player.getDuration();
        // Turns milliseconds into mm:ss and drops whole hours. Example: 125,000 ms gives 125,000 /
        // 60,000 = 2 minutes and (125,000 % 60,000) / 1000 = 5 seconds, so "02:05"; a length of 1
        // h 0 min 5 s shows as "00:05".
        String textSecs = String.format("%02d:%02d",
          (time % (1000 * 60 * 60)) / (1000 * 60),
          ((time % (1000 * 60 * 60)) % (1000 * 60) / 1000));
        // The elapsed part starts at zero, so the label reads "00:00 / total".
        time =0;
        String min = String.format("%02d:%02d",
      	          (time % (1000 * 60 * 60)) / (1000 * 60),
      	          ((time % (1000 * 60 * 60)) % (1000 * 60) / 1000));
     

            timeText.setText(min+" / "+textSecs);

		AlertDialog ad = new AlertDialog.Builder(Records.this)
			.setTitle(R.string.recordActions)

			.setItems(R.array.actionRecords,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
                        selectedName = itemValue.getName();
						// which is the index of the chosen entry in R.array.actionRecords: 0 opens
						// the file in an external audio viewer, 1 converts, 2 calls soundmodifier,
						// 3 sets the ringtone, 4 deletes the selected record and 5 deletes all
						// records.
						if (which == 0) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							File file = new File(
									RecorderSettings.recordDir
										+ selectedName);
							intent.setDataAndType(
									Uri.fromFile(file),
									"audio/*");
							startActivity(intent);
						} else if (which == 1)
							convertRecord();
						else if (which == 2) {

                                // Passes the selected file's path and a target path made by
                                // appending "(E).wav" to the full file name, extension included.
                                soundmodifier.modify(RecorderSettings.recordDir +selectedName
                                                , RecorderSettings.recordDir +selectedName+"(E).wav");
                        }
                        else if (which == 3)
							try {
								Uri ringUri = Uri.parse("file://"
										+ RecorderSettings.recordDir
										+ selectedName);
								RingtoneManager
										.setActualDefaultRingtoneUri(
												Records.this,
												RingtoneManager.TYPE_RINGTONE,
												ringUri);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						else if (which == 4 )
							confirmDelete();
						else if (which == 5 ) {
						     // Same confirmation as the delete-all menu item, except that playback
						     // is not stopped first.
						     AlertDialog.Builder builder = new AlertDialog.Builder(Records.this);
						     
						     LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						     View layout = inflater.inflate(R.layout.confirm_dialog,
						                                    null);
						
						     builder.setView(layout);
						     Records.this.dialog = builder.create();
						     Records.this.dialog.show();
						     TextView textMsg = (TextView) layout.findViewById(R.id.textView1);
						     textMsg.setText(R.string.recordDeleteAll);
						     
						     Button yesButton = (Button) layout.findViewById(R.id.btnYes);
						     Button noButton = (Button) layout.findViewById(R.id.btnNo);
						     yesButton.setOnClickListener(deleteAllListener);
						     noButton.setOnClickListener(cancelListener); 
						}
						
					}
				}).create();

		ad.show();

        } catch (Exception e) {
                // Catches failures from the cast, setDataSource, prepare or building the dialog.
                e.printStackTrace();
                // A record that cannot be prepared leaves no player, so the play button does nothing.
                if (player != null) {
                        player.release();
                        player = null;
                }
        }
	return true;
            
    }
    /**
     * Does nothing more than show a toast when no record is selected, and nothing at all when
     * there is no player; otherwise the button tag chooses between start and pause.
     */
    private void togglePlayback() {
    	Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);
    	if(selectedName.length() == 0)
    		Toast.makeText(this, "Please select first a record in the list", Toast.LENGTH_SHORT).show();
    	else if(player != null){
    		
        if(playButton.getTag().toString().trim().compareTo("Play")==0)
        {
        	playButton.setTag("Pause");
        	playButton.setImageResource(R.drawable.ic_media_pause);
        	
        	try{  
      	      player.start();  
      	      // Starts the once-a-second progress loop for this playback.
      	      updateProgress();  
      	    }catch(IllegalStateException e)  
      	    {  
      	      player.pause();
      	     
      	    }  
        }
        else
        {
        	 
             playButton.setImageResource(R.drawable.video_play_48);
              
             playButton.setTag("Play");
        	player.pause();
        }
    	}
        
      }
    /**
     * Moves the seek bar to the current position and shows "elapsed / total" in the same mm:ss
     * format used on selection. While playing, it posts itself again after 1000 ms; otherwise,
     * whether playback ended or was paused, it resets the button to "Play" and the bar to 0.
     */
    public void updateProgress() {  
        try {
			seekBar.setProgress(player.getCurrentPosition());
  
			long time = player.getCurrentPosition();
            long time2 = player.getDuration();
            String min = String.format("%02d:%02d",
              (time % (1000 * 60 * 60)) / (1000 * 60),
              ((time % (1000 * 60 * 60)) % (1000 * 60) / 1000));
            String textSecs = String.format("%02d:%02d",
              (time2 % (1000 * 60 * 60)) / (1000 * 60),
              ((time2 % (1000 * 60 * 60)) % (1000 * 60) / 1000));
            timeText.setText(min+" / "+textSecs);
            
			if(player.isPlaying()){
				// schedule the next SeekBar update
			    final Runnable task = new Runnable() {  
			    	public void run() { 
			        	updateProgress();  
			        }  
			    };  
			    progressHandler.postDelayed(task, 1000  );  
		    }else{ 
		        player.pause();
		         playButton.setImageResource(R.drawable.video_play_48);
                  
		          playButton.setTag("Play");
		       	seekBar.setProgress(0);
			}
        } catch ( Exception ex) {
        	// If the player was released and set to null in the meantime, the first call throws;
        	// the exception is printed and no further update is posted, which ends the loop.
        	ex.printStackTrace();
            
        }
    }  
   

	/**
	 * Returns null when dir is not a directory or cannot be listed, otherwise a list that may be
	 * empty. It skips config.dat and any name containing "raw" anywhere, so "drawing.wav" is
	 * skipped as well.
	 */
	private static ArrayList<RecordingInfo> loadRecords(File dir)
	throws Exception{
		ArrayList<RecordingInfo> list = null;
    	int i=0;
    	if(dir.isDirectory()){
    		File[] files = dir.listFiles();
    		if(files != null){
    			list = new ArrayList<RecordingInfo>();
    			RecordingInfo rec;
    			for(i=0;i<files.length;i++){
                    if(!"config.dat".equals(files[i].getName()))
                    {
					if( !files[i].getName().contains("raw") ){
                        rec = new RecordingInfo();
                        rec.setName(files[i].getName());
                        rec.setDate( new Date(files[i].lastModified()));
                        // The formatted size, displayed as "Size:" by the adapter.
                        rec.setSize(FileSizeUtils.formatSize(files[i].length()));
                        list.add(rec);
					}
                    }
                	
    			}
    		}
    	}
		return list;
	}
	
	/**
	 * Releases and drops the player, so the next selection has to create and prepare a new one.
	 */
	private void stopPlayback() {
		// Does nothing when there is no player, so any path may call it.
		if(player!=null){
			player.stop();
			player.release();
		  playButton.setImageResource(R.drawable.video_play_48);
		  playButton.setTag("Play");
		  player=null;
		  
		}
	}
	
	  @Override 
	  protected void onDestroy() { 
	    // Releases the player before the activity goes away.
	    stopPlayback(); 
	    if(adapter!= null)
	    	adapter.clear();
	    System.gc();
	    super.onDestroy(); 
	  } 
	 

	  

	final Handler refreshHandler = new Handler();

	/**
	 * Rebuilds the list and rebinds the views by running onCreate again; it is posted through
	 * refreshHandler so the conversion thread never touches views itself.
	 */
	final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			onCreate(savedState);

		}
	};
	
	private View.OnClickListener deleteRecordListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Deletes only the selected file, then clears the selection and reloads the list
			// through onCreate.
			File file = new File(RecorderSettings.recordDir	+ selectedName);
            if(file.exists())
                    file.delete();
            dialog.dismiss();
            selectedName = "";
            onCreate(savedState);
		}
	};
	private View.OnClickListener deleteAllListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

            // Deletes every file in the directory except names ending in ".dat", which keeps
            // config.dat; each failed delete is printed.
            File dir = new File(RecorderSettings.recordDir);
            File[] files = dir.listFiles();
            // A missing or unlistable directory gives null, and there is nothing to delete.
            if (files != null)
            for (File file : files) {
            	if(!file.getName().endsWith(".dat"))
                    if (!file.delete()) {
                    	System.out.println("Failed to delete " + file);
                    }
            }
			dialog.dismiss();
            selectedName = "";
            onCreate(savedState);
			
		}
	};
	private View.OnClickListener cancelListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Dismisses whichever dialog was stored last in the dialog field.
			dialog.dismiss();
		}

		
	};
    /**
     * Stops and releases the player before asking, then shows the selected name in parentheses;
     * Yes runs deleteRecordListener.
     */
    private void confirmDelete(){
    	  stopPlayback();
	     AlertDialog.Builder dialog = new AlertDialog.Builder(Records.this);
	     
	     LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     View layout = inflater.inflate(R.layout.confirm_dialog,
	                                    null);
	
	     dialog.setView(layout);
	     this.dialog = dialog.create();
	     this.dialog.show();
	     TextView textMsg = (TextView) layout.findViewById(R.id.txtName);
	     textMsg.setText("("+selectedName+")");
	     
	     Button yesButton = (Button) layout.findViewById(R.id.btnYes);
	     Button noButton = (Button) layout.findViewById(R.id.btnNo);
	     yesButton.setOnClickListener(deleteRecordListener);
	     noButton.setOnClickListener(cancelListener); 
    }
	  int viewCount = 0;

	  /**
	   * Sends a text/plain ACTION_SEND with the selected file attached through EXTRA_STREAM,
	   * letting the user pick the receiving app in a chooser. File(dir, name) inserts the
	   * separator itself.
	   */
	  public void shareMeClick(View view){

	      Intent email = new Intent(Intent.ACTION_SEND);
	      Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        vibrator.vibrate(40); 
	      if(selectedName.length() == 0)
	    	  Toast.makeText(this, "Please select first a record in the list", Toast.LENGTH_SHORT).show();
	      else{

	    	  StringBuffer buf = new StringBuffer("Hi ! ")
	          .append("I want to share this record with you.\n")
	          .append("Taken with *HD Voice Recorder* from Sample Studio");

	      email.setType("text/plain");
	      email.putExtra(Intent.EXTRA_SUBJECT, "A record for you");
	      email.putExtra(Intent.EXTRA_TEXT, buf.toString());
          email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(RecorderSettings.recordDir,selectedName)));
	      startActivity(Intent.createChooser(email, "Send mail..."));
	      }
	  }
	  public void trashMeClick(View view){

	      Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        vibrator.vibrate(40); 
	      if(selectedName.length() == 0)
	    	  Toast.makeText(this, "Please select first a record in the list", Toast.LENGTH_SHORT).show();
	      else{ 
	    	  

	    	confirmDelete();

			    
	      }
	
		  
	  }
	  public void convertMeClick(View view){
		      Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		        vibrator.vibrate(40); 
	      if(selectedName.length() == 0)
	    	  Toast.makeText(this, "Please select first a record in the list", Toast.LENGTH_SHORT).show();
	      else{ 

	      	stopPlayback();
	    		convertRecord();
	    	  
}
		  
	  }


	/**
	 * A name containing ".mp3" anywhere counts as already converted.
	 */
	private void convertRecord() {
		if(selectedName.contains(".mp3"))
		      Toast.makeText(this, "Your record is already in mp3 format. no need to convert again", Toast.LENGTH_SHORT).show();
		else{
			stopPlayback();
			// RecorderSettings.isRecording is used as a completion flag: it is cleared here, and
			// the loop below ends only once something outside this class sets it back to true.
			RecorderSettings.isRecording = false;
			SaveDialog saveDialog = new SaveDialog(this,RecorderSettings.recordDir
										+ selectedName,".wav",getContentResolver());
			saveDialog.showConversion();
	    	new Thread(new Runnable() {
				@Override
				public void run() {
					// wait until the conversion signals completion, then refresh the list
					while(!RecorderSettings.isRecording){

					try {
						// Polls every 500 ms on a background thread so the main thread stays free.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				 } 
					RecorderSettings.isRecording = false;
					// Clears the flag again and posts the refresh to the main thread.
					refreshHandler.post(refreshTask);
				}
	    	}).start();
	}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		ListAdapter listAdapter;
		try {
			listAdapter = l.getAdapter();

		final RecordingInfo itemValue = (RecordingInfo) listAdapter.getItem(position);
		selectedIndex = position;
		adapter.setSelectedPosition(selectedIndex);

		try {
			if (player != null) {
				player.stop();
				player.release();
				playButton.setImageResource(R.drawable.video_play_48);
				playButton.setTag ("Play");
				player = null;
				Thread.sleep(100);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		selectedName = itemValue.getName();
		player = new MediaPlayer();
		player.setDataSource(RecorderSettings.recordDir + itemValue.getName());
		player.prepare();

		seekBar.setMax(player.getDuration());
        long time = player.getDuration();
        String textSecs = String.format("%02d:%02d",
          (time % (1000 * 60 * 60)) / (1000 * 60),
          ((time % (1000 * 60 * 60)) % (1000 * 60) / 1000));
        time =0;
        String min = String.format("%02d:%02d",
      	          (time % (1000 * 60 * 60)) / (1000 * 60),
      	          ((time % (1000 * 60 * 60)) % (1000 * 60) / 1000));
     

            timeText.setText(min+" / "+textSecs);

            // Because the release above sets the tag to "Play", this call starts the new player
            // and its progress loop.
            togglePlayback();

        } catch (Exception e) {
                e.printStackTrace();
                // A record that cannot be prepared leaves no player, so the play button does nothing.
                if (player != null) {
                        player.release();
                        player = null;
                }
        }
		
	}
}
