/*
 * Saves the sticker view's image on a background thread, then shows a success or failure toast on
 * the UI thread.
 */
package com.drasatra.famousbackgroundchanger.customgallery;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class SaveTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private StickerView mPhotoView;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private String mFolderName;
    private boolean isSaved;
    String mPageNo;

    public SaveTask(Context mContext, StickerView photoSortrView,
                    int width, int height,String foldername,String PageNo) {
        this.mContext = mContext;
        this.mPhotoView = photoSortrView;
        this.mBitmapWidth = width;
        this.mFolderName = foldername;
        this.mPageNo = PageNo;
        this.mBitmapHeight = height;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // A nonzero width and height save at that size, for example 800 by 600, while either one
        // being zero falls back to the board save.
        if( mBitmapWidth!=0 && mBitmapHeight!=0){
            isSaved = Utils.saveImage(mPhotoView, mBitmapWidth,
                    mBitmapHeight, mFolderName,mPageNo,mContext);
        }else{
            isSaved = Utils.saveBoardImage(mPhotoView, mFolderName,mPageNo,mContext);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // isSaved is written in doInBackground and read here, and AsyncTask runs this step on the
        // UI thread only after that work finishes.
        if (isSaved) {
            Toast.makeText(mContext, "Saving Success", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "Saving Failed", Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
    }
}
