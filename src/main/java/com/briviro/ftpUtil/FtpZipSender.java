/*
 * Packs chosen local files into one archive and uploads it on background threads. zipAndSend
 * expands each listed path into files, and if any exist and the sender is ready and not busy, it
 * starts a ZipSendTask. That task compresses them with ZipUtil and then starts an UploadTask that
 * is set to delete the archive after the upload. The task clears the status text that zipAndSend
 * showed through the inherited view.
 */
package com.briviro.ftpUtil;

import com.briviro.archive.ZipUtil;
import java.io.File;
import java.util.Vector;

public class FtpZipSender extends	TransferSettings	{

	public 	FtpZipSender()	{
		
	}
	class ZipSendTask implements Runnable {

		public ZipSendTask(File file, boolean tarFormat, Vector fileNames) {
			
			this.file = file;
			this.fileNames = fileNames;
			this.tarFormat = tarFormat;
			
		}

		public void run() {
			// unexpected state: log a stack trace but go on with the zip
			if ( getConnectionState() != FtpView.STATUS_CONNECTED && getConnectionState() != FtpView.STATUS_BUSY ) {
				new Exception().printStackTrace();
			}
			boolean failed = false;
			// run() ends as soon as the upload thread starts, so failed covers only compression
			// and starting the upload, not the upload itself.
			try {
				System.out.println("Begin Send File.......");
				ZipUtil.compress(file, tarFormat, fileNames);
				view.clearStatus();
				Vector vect = new Vector();
				UploadTask task = new UploadTask( vect );
				task.setDeleteAfterUpload(true);
				vect.addElement( file.getAbsolutePath() );
				Thread thread = new Thread(task);
				thread.start();
			} catch (Exception e) {
				failed=true;
				e.printStackTrace();
			} finally {
				view.clearStatus();
				if ( failed && ! view.isEnabled() )	{
					view.showDialog("Error", "Could not create Zip file");
				}
			}
			
		}

		Vector fileNames;
		boolean tarFormat;
		File file;
		TransferSettings.TransferStatus status = null;
	}

    public void zipAndSend(String		filename,
							boolean		tarFormat,
							Vector		filelist) throws Exception	{
        
    	view.setStatus(view.getProperties().getProperty("DIALOG.BUSY.CREATINGZIP")+"...");
        Vector files = new Vector();

        for(int i = 0; i < filelist.size(); i++) {
            files =	appendAll( files, listFiles(	(String)	filelist.elementAt(i) ) );
        }

        if(files.size() == 0) {
        	
        	System.out.println( "No files selected" );
        	
        }	else	if (	isReady()	&&  ! busy	)	{
        	
            ZipSendTask task = new ZipSendTask( new File(filename), tarFormat, files);
            
            new Thread( task ).start();
            
        }
    }



}
