/*
 * Copies the files of an S3 bucket into the app's files directory under cache/Content. Each sync
 * first records the local files by their path relative to that root, then lists the bucket. Keys
 * that are missing locally or are newer than the local copy are queued, and local files with no
 * matching key are deleted. Downloads are started through a TransferManager, which does not block,
 * so the method returns while they run and their progress is only logged. Client errors are
 * counted in the SyncResult; S3 service errors are only logged.
 */
package com.elsario.rollsroyce.data.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.mobileconnectors.s3.transfermanager.Download;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private Context context;
    ContentResolver mContentResolver;
    /**
     * Set at the start of every sync; listFiles depends on it to build relative paths.
     */
    File rootFileDir;


    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        mContentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Timber.d("Sync in progress");

        rootFileDir = new File(context.getFilesDir() + "/cache/Content");
        if (!rootFileDir.exists()) {
            // The directory must exist before listFiles lists it.
            rootFileDir.mkdirs();
        }

        // Traverse all existing files into memory. Files that are left over after going through the S3 list will be deleted, because they don't exist anymore.
        Map<String, File> existingFiles = new HashMap<String, File>();
        // Keys are relative paths, so the file root/img/a.png is stored under img/a.png, in the
        // same form as an S3 key.
        listFiles(rootFileDir.getAbsolutePath(), existingFiles);

        List<String> keysToUpdate = new ArrayList<String>();

        // Get the available files from S3
        try {
            AWSCredentials credentials = new BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY");

            AmazonS3Client amazonS3Client = new AmazonS3Client(credentials);
            // The setting "s3.endpoint" points the client at another server, e.g. one on this machine.
            if (System.getProperty("s3.endpoint") != null) {
                amazonS3Client.setEndpoint(System.getProperty("s3.endpoint"));
            }

            List<S3ObjectSummary> objectKeys = amazonS3Client.listObjects("rr-media-2014").getObjectSummaries();
            for (int i = 0; i < objectKeys.size(); i++) {
                S3ObjectSummary summary = objectKeys.get(i);
                Timber.d("File key: " + summary.getKey());

                // Remove the listed file from the existingFiles map, because it is still needed
                existingFiles.remove(summary.getKey());

                // Maps the key to its local path under the root.
                File file = new File(rootFileDir.getAbsolutePath() + "/" + summary.getKey());
                if (!file.exists()) {
                    keysToUpdate.add(summary.getKey());
                    Timber.d("File doesn't exist: " + file.getAbsolutePath());
                } else if (file.lastModified() < summary.getLastModified().getTime()) {
                    keysToUpdate.add(summary.getKey());
                    Timber.d("File has been updated: " + file.getAbsolutePath());
                } else {
                    Timber.d("File is up to date: " + file.getAbsolutePath());
                }
            }

            // Remove the files that are still in the list. Those files are not needed anymore.
            for (File fileToRemove : existingFiles.values()) {
                // Deletion runs only after the listing succeeded, so if listObjects throws, no
                // local file is removed.
                if (!(fileToRemove.isDirectory())) {
                    Timber.d("Deleting old file: " + fileToRemove.getName());
                    fileToRemove.delete();
                }
            }

            // Reuses the same client, so an endpoint override also applies to downloads.
            TransferManager transferManager = new TransferManager(amazonS3Client);

            Timber.d("Downloading " + keysToUpdate.size() + " files");
            for (String key : keysToUpdate) {
                File targetDir = new File(rootFileDir.getAbsolutePath() + "/" + key);
                // A key ending in "/", or one whose path is already a directory, only has that
                // directory created and nothing is downloaded.
                if (targetDir.isDirectory() || key.endsWith("/")) {
                    targetDir.mkdirs();
                    continue;
                }
                // targetDir is the destination file path for this key, not a folder.
                Download download = transferManager.download("rr-media-2014", key, targetDir);
                download.addProgressListener((ProgressEvent progressEvent) -> onDownloadProgress(key, progressEvent));
            }
        } catch (AmazonS3Exception e) {
            // This is caught before AmazonClientException, which it extends, so service errors are
            // logged without adding to the SyncResult stats.
            Timber.e(e, "Exception in amazon S3... Must be handled. Otherwise Piwik causes a crash");
        } catch (AmazonClientException e) {
            Timber.e(e, "Exception in Amazon client. No network connection?");
            // Counted, so the sync framework sees the failure and retries.
            syncResult.stats.numIoExceptions++;
        }

    }

    /**
     * Logs only the started, failed and completed event codes and ignores all others.
     */
    private static void onDownloadProgress(String key, ProgressEvent progressEvent) {
        if (progressEvent.getEventCode() == ProgressEvent.STARTED_EVENT_CODE) {
            Timber.d("Download started: " + key);
        }
        if (progressEvent.getEventCode() == ProgressEvent.FAILED_EVENT_CODE) {
            Timber.d("Download failed: " + key);
        }
        if (progressEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE) {
            Timber.d("Download completed: " + key);
        }
    }

    /**
     * Walks the directory tree recursively and adds only plain files to the map.
     */
    public void listFiles(String directoryName, Map<String, File> existingFiles) {
        File directory = new File(directoryName);
        for (File file : directory.listFiles()) {
            if (file.isDirectory()) {
                listFiles(file.getAbsolutePath(), existingFiles);
            } else {
                // Removes the root path plus one separator character to leave the relative key.
                existingFiles.put(file.getAbsolutePath().substring(rootFileDir.getAbsolutePath().length() + 1), file);
            }
        }
    }

}
