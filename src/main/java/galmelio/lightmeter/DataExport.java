/*
 * Writes a recording to a text or CSV file in a folder on external storage, or wraps it in a send
 * intent for sharing, and reports progress and failure through static flags and toasts.
 * setUpFileName must run first, because every file path here is built from FILE_PATH. Each export
 * runs preDataExport to raise IS_SAVING and clear the cancel flag and counter, and postDataExport
 * to lower them. Between these two calls, the DataRecording string builders poll CANCEL_SAVING and
 * increase COUNTER_SAVED_VALS. A file is named from the time of the first recorded value, falling
 * back to the stop time, and gets a numeric suffix when that name is taken.
 */
package galmelio.lightmeter;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class DataExport {
    public static String FILE_TITLE = "Light";
    /**
     * Name of the folder created directly under FILE_PATH; saved files go into it.
     */
    public static String FILE_NAME = "Lightmeter";
    /**
     * Subfolder of the FILE_NAME folder that holds CSV files made for sharing; it is emptied
     * before each share.
     */
    public static String FILE_NAME_TEMP = "lightmeter_temp";
    public static String FILE_PATH = null;
    /**
     * Name of the file chosen by the latest export, or null from the start of an export until a
     * name is picked.
     */
    public static String LAST_SAVED_FILE_NAME = null;

    public static boolean IS_SAVING = false;
    /**
     * Polled by the DataRecording string builders, which return an empty string as soon as it is
     * true.
     */
    public static boolean CANCEL_SAVING = false;
    public static int COUNTER_SAVED_VALS = 0;

    /**
     * Computed by setUpFileName, so it is only meaningful after that call.
     */
    public static boolean IS_FILE_WRITABLE;

    public DataExport() {
    }

    public static void setUpFileName() {
        FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        IS_FILE_WRITABLE = isStorageWritable();
    }

    /**
     * Writable only when storage reports MEDIA_MOUNTED and the FILE_PATH directory also allows
     * writing; FILE_PATH must already be set, as setUpFileName ensures.
     */
    private static boolean isStorageWritable() {
        boolean storageWritable;
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            // We can read and write the media
            storageWritable = true;
            File fs = new File(FILE_PATH);
            if (!fs.canWrite()) {
                storageWritable = false;
            }
        } else {
            // Storage is not mounted for writing
            storageWritable = false;
        }
        return storageWritable;
    }

    /**
     * The message is chosen on the calling thread and kept for the UI thread's toast, so two
     * failures in quick succession each show their own text.
     */
    public static void makeFailedToast(boolean dueStorage) {
        final String text = dueStorage ? (MainActivity.INSTANCE.getResources().getString(R.string.diaExport_toast_failed_storage)) : (MainActivity.INSTANCE.getResources().getString(R.string.diaExport_toast_failed));
        MainActivity.INSTANCE.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.INSTANCE, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void preDataExport() {
        IS_SAVING = true;
        CANCEL_SAVING = false;
        LAST_SAVED_FILE_NAME = null;
        COUNTER_SAVED_VALS = 0;
    }

    private static void postDataExport() {
        IS_SAVING = false;
        CANCEL_SAVING = false;
    }

    /**
     * Returns true once the text is written. On a folder failure it shows the storage toast and
     * returns false; on an IOException it shows the general toast and returns false.
     */
    public static boolean saveText(DataRecording dataRecording) {
        preDataExport();

        boolean mExportFinished = true;
        try {
            File f = new File(FILE_PATH, FILE_NAME);
            // mkdirs also returns false when the folder already exists, so only a false result for
            // a folder that does not exist counts as failure.
            if (!f.mkdirs()) {
                if (!f.exists()) {
                    makeFailedToast(true);
                    IS_SAVING = false;
                    return false;
                }
            }
            // The timestamp comes from MainActivity.INSTANCE.dataRecording rather than the
            // parameter: its first value's time, or its stopTime when the list is empty or starts
            // with null.
            long startTime = MainActivity.INSTANCE.dataRecording.allLightValues != null && !MainActivity.INSTANCE.dataRecording.allLightValues.isEmpty() && MainActivity.INSTANCE.dataRecording.allLightValues.get(0) != null ? MainActivity.INSTANCE.dataRecording.allLightValues.get(0).time : MainActivity.INSTANCE.dataRecording.stopTime;
            LAST_SAVED_FILE_NAME = FILE_TITLE + "_" + TimeAndDate.getDate(startTime) + "_" + TimeAndDate.getTime(startTime, TimeAndDate.TIME_WITHOUT_SECONDS_FOR_FILE) + ".txt";
            File myFile = new File(f, LAST_SAVED_FILE_NAME);
            // append a counter until the file name is free
            int counterFileName = 0;
            // Tries Light_<date>_<time>.txt, then _1, _2 and so on. After the suffix passes 100
            // the loop stops, and the _101 name is written whether or not it exists.
            while (f.exists() && myFile.exists()) {
                counterFileName++;
                LAST_SAVED_FILE_NAME = FILE_TITLE + "_" + TimeAndDate.getDate(startTime) + "_" + TimeAndDate.getTime(startTime, TimeAndDate.TIME_WITHOUT_SECONDS_FOR_FILE) + "_" + counterFileName + ".txt";
                myFile = new File(f, LAST_SAVED_FILE_NAME);
                if (counterFileName > 100)
                    break;
            }


            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter w = new OutputStreamWriter(
                    fOut,
                    "utf-8"
            );

            String exportString = dataRecording.createStringForTextFile();
            // A cancelled build yields an empty string: the file is still created and then deleted
            // below, and the method returns true without a toast.
            if (exportString.length() > 0)
                w.append(exportString);
            w.flush();
            w.close();
            if (myFile == null)
                mExportFinished = false;
            if (exportString.length() == 0)
                myFile.delete();
        } catch (IOException ex) {
            ex.printStackTrace();
            mExportFinished = false;
        }

        if (!mExportFinished)
            makeFailedToast(false);
        postDataExport();
        return mExportFinished;
    }

    /**
     * createCsvFile returns null both on failure and on cancel, so the failure toast is held back
     * when CANCEL_SAVING explains the null.
     */
    public static boolean saveCsv(DataRecording dataRecording) {
        boolean mExportFinished = false;
        preDataExport();
        File f = createCsvFile(false, dataRecording);
        if (f == null) {
            if (!CANCEL_SAVING)
                makeFailedToast(false);
        } else
            mExportFinished = true;
        postDataExport();
        return mExportFinished;
    }

    /**
     * The whole text travels inline in EXTRA_TEXT. The result is null when the text is empty, e.g.
     * after a cancel; both branches reset the saving flags.
     */
    public static Intent getIntentForExportingText(DataRecording dataRecording) {
        preDataExport();
        String exportString = dataRecording.createStringForTextFile();
        Intent chooser = null;
        if (exportString.length() > 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, exportString);
            intent.setType("text/plain");
            chooser = Intent.createChooser(intent, MainActivity.INSTANCE.getString(R.string.export_export_text));
            postDataExport();
        } else {
            postDataExport();
        }
        return chooser;
    }

    public static Intent getIntentForExportingCsv(DataRecording dataRecording) {
        // Clearing the temp folder first leaves only the CSV created next in it.
        deleteOldCsv();

        preDataExport();
        File fCsv = createCsvFile(true, dataRecording);
        Intent chooser = null;
        if (fCsv != null) {
            // The file is shared as a file Uri in EXTRA_STREAM, so it must stay in the temp folder
            // until the receiving app has read it.
            Uri uri = Uri.fromFile(fCsv);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("text/plain");
            chooser = Intent.createChooser(intent, MainActivity.INSTANCE.getString(R.string.export_export) + " .csv");
            postDataExport();
        } else {
            postDataExport();
        }

        return chooser;
    }

    /**
     * For export, writes into the temp subfolder with no suffix search, so a file of the same name
     * is overwritten. Otherwise writes into the main folder and adds a suffix as saveText does.
     * Returns the file, or null after a folder failure, an IOException or empty content.
     */
    private static File createCsvFile(boolean isForExport, DataRecording dataRecording) {
        File myFile = null;
        try {
            File f = null;
            if (isForExport) {
                File fMain = new File(FILE_PATH, FILE_NAME);
                fMain.mkdirs();
                f = new File(fMain.getAbsolutePath(), FILE_NAME_TEMP);
            } else
                f = new File(FILE_PATH, FILE_NAME);
            if (!f.mkdirs()) {
                if (!f.exists()) {
                    makeFailedToast(true);
                    return null;
                }
            }
            long startTime = MainActivity.INSTANCE.dataRecording.allLightValues != null && !MainActivity.INSTANCE.dataRecording.allLightValues.isEmpty() && MainActivity.INSTANCE.dataRecording.allLightValues.get(0) != null ? MainActivity.INSTANCE.dataRecording.allLightValues.get(0).time : MainActivity.INSTANCE.dataRecording.stopTime;

            LAST_SAVED_FILE_NAME = FILE_TITLE + "_" + TimeAndDate.getDate(startTime) + "_" + TimeAndDate.getTime(startTime, TimeAndDate.TIME_WITHOUT_SECONDS_FOR_FILE) + ".csv";
            myFile = new File(f, LAST_SAVED_FILE_NAME);
            int counterFileName = 0;
            if (!isForExport) {
                while (f.exists() && myFile.exists()) {
                    counterFileName++;
                    LAST_SAVED_FILE_NAME = FILE_TITLE + "_" + TimeAndDate.getDate(startTime) + "_" + TimeAndDate.getTime(startTime, TimeAndDate.TIME_WITHOUT_SECONDS_FOR_FILE) + "_" + counterFileName + ".csv";
                    myFile = new File(f, LAST_SAVED_FILE_NAME);
                    if (counterFileName > 100)
                        break;
                }
            }

            FileOutputStream fOut = new FileOutputStream(myFile);

            OutputStreamWriter w = new OutputStreamWriter(
                    fOut,
                    "utf-8"
            );

            String exportString = dataRecording.createStringForCsvFile();
            if (exportString.length() > 0)
                w.append(exportString);

            w.flush();
            w.close();

            displayCSVtext(myFile);

            // Empty content happens only on cancel, since a normal build always contains the
            // header row. In that case the written file is removed and null is returned.
            if (myFile == null || exportString.length() == 0) {
                if (myFile != null)
                    myFile.delete();
                myFile = null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            myFile = null;
        }


        return myFile;
    }

    /**
     * Reads the file back line by line into a StringBuilder, ending every line with a newline;
     * read errors are printed and otherwise ignored.
     */
    private static void displayCSVtext(File fCsv) {
        if (fCsv != null) {
            StringBuilder sbAllText = new StringBuilder();

            try {
                FileReader fr = new FileReader(fCsv);
                BufferedReader br = new BufferedReader(fr);
                String currentLine;
                while ((currentLine = br.readLine()) != null) {
                    sbAllText.append(currentLine);
                    sbAllText.append("\n");
                }
                fr.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes each entry directly inside the temp folder and does nothing when either the main
     * folder or the temp folder is missing.
     */
    private static void deleteOldCsv() {
        File fMain = new File(FILE_PATH, FILE_NAME);
        if (fMain.exists()) {
            File fTemp = new File(fMain.getAbsolutePath(), FILE_NAME_TEMP);
            if (fTemp.exists()) {
                for (File f : fTemp.listFiles()) {
                    f.delete();
                }
            }
        }
    }

}
