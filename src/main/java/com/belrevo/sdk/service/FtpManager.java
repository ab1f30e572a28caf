/*
 * Wraps one Apache Commons Net FTPClient to connect, list a remote directory and download files,
 * logging failures and returning null or false instead of throwing. All methods share mFTPClient,
 * so ftpConnect must succeed before the other calls, and ftpDisconnect ends the session.
 */
package com.belrevo.sdk.service;

import android.util.Log;

import java.io.FileOutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpManager {

	private final String TAG = "FtpManager";
	/**
	 * Public and created once per manager, so callers can also drive the client directly.
	 */
	public FTPClient mFTPClient = null;
	
	public FtpManager()
	{
		mFTPClient = new FTPClient();
	}

	public String ftpGetDirectory()
	{
		String dir = null;
		try
		{
			dir = mFTPClient.printWorkingDirectory();
		}
		catch (Exception e)
		{
			Log.d(TAG, "Couldn't get current directory");
		}

		Log.d(TAG, "directory:" + dir);
		return dir;
	}
	
	/**
	 * Returns null if listing throws. Directories are marked, so a subfolder logs becomes
	 * "[Directory] logs", while files keep their bare name.
	 */
	public String[] ftpGetFileList(String path)
	{
		String[] nameArray = null;
		int index = 0;
		try 
		{
			FTPFile[] ftpFiles = mFTPClient.listFiles(path);
			nameArray = new String[ftpFiles.length];
			int length = ftpFiles.length;
			for (int i = 0; i < length; i++) 
			{
				FTPFile ftpFile = ftpFiles[i];
				String name = ftpFile.getName();
				if (ftpFile.isFile()) 
				{
					nameArray[index] = name;
				} 
				else 
				{
					nameArray[index] = "[Directory] " + name;
				}

				index++;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return nameArray;
	}
	
	public boolean ftpConnect(String host, String username, String password, int port) 
	{
		boolean status = false;
		try 
		{
			mFTPClient.getDefaultTimeout();
			mFTPClient.setConnectTimeout(10*1000); 
            mFTPClient.connect(host, port);
			// Login runs only after a 2xx connect reply, and the value returned is the login
			// result. Passive mode is set afterwards, so later data connections are opened from
			// this side.
			if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) 
			{
				status = mFTPClient.login(username, password);
				mFTPClient.enterLocalPassiveMode();
			}
		} 
		catch (Exception e) 
		{
			Log.d(TAG, "Couldn't connect to host: "+e.toString());
		}
		return status;
	}

	public boolean ftpDisconnect() 
	{
		boolean status = false;
		try 
		{
			// Logout comes first, while the control connection is still open. If it throws,
			// disconnect is skipped and false is returned.
			mFTPClient.logout();
			mFTPClient.disconnect();
			status = true;
		} 
		catch (Exception e) 
		{
			Log.d(TAG, "Failed to disconnect with server: "+e.toString());
		}
		return status;
	}

	public boolean ftpDownloadFile(String srcFilePath, String desFilePath) 
	{

		boolean status = false;
		try 
		{
			// Binary type stops line-ending conversion of the downloaded bytes. The local file is
			// created before retrieval, and try-with-resources closes it even when retrieveFile
			// fails.
			mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
		    mFTPClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);

		    try (FileOutputStream desFileStream = new FileOutputStream(desFilePath)) {
		        status = mFTPClient.retrieveFile(srcFilePath, desFileStream);
		    }
		}
		catch (Exception e) 
		{
			Log.d(TAG, "Download failed: "+e.toString());
		}
		return status;
	}
}
