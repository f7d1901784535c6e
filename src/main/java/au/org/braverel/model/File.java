/*
 * Describes one file with its server id, name, path, bucket, size in bytes and duration. It is
 * filled from JSON or a Parcel and stored with Sugar ORM under its id. findById and saveRecord
 * both query the file_Id column, and getLocalFile maps the id to a path in the app's private
 * storage.
 */
package au.org.braverel.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import au.org.braverel.tools.JSONParsable;

import com.orm.SugarRecord;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class File extends SugarRecord<File> implements Parcelable, JSONParsable<File>, SMRecord {
	public static String TAG = File.class.getSimpleName();
	int fileId;
	String fileName;
	String filePath;
	String bucketName;
	int fileSize;
	int duration;

	public int getFileId() {
		return fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getBucketName() {
		return bucketName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getDuration() {
		return duration;
	}

	public String getFileSizeString() {
		// Each step divides by 1024, and the first value below 1024 is rounded. Example: 1536
		// bytes is 1.5 KB, shown as "2 KB"; 500 bytes gives "500 B"; 5,242,880 bytes gives "5 MB".
		double kb = fileSize / 1024.0;
		double mb = kb / 1024.0;
		double gb = mb / 1024.0;
		String sizeString = fileSize < 1024 ? Math.round(fileSize) + " B" : kb < 1024.0 ? Math.round(kb) + " KB" : mb < 1024.0 ? Math.round(mb) + " MB" : Math.round(gb) + " GB";
		return sizeString;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public File(JSONObject jObject) throws JSONException {
		// Every key is required, and getInt or getString throws JSONException if a key is absent
		// or getInt cannot convert the value to a number.
		fileId = jObject.getInt("FileId");
		fileName = jObject.getString("FileName");
		filePath = jObject.getString("FilePath");
		bucketName = jObject.getString("BucketName");
		fileSize = jObject.getInt("FileSize");
		duration = jObject.getInt("Duration");
	}

	public File() {
	}

	/**
	 * Fields are read in the exact order writeToParcel writes them. Changing one side alone
	 * corrupts every later field.
	 */
	public File(Parcel in) {
		fileId = in.readInt();
		fileName = in.readString();
		filePath = in.readString();
		bucketName = in.readString();
		fileSize = in.readInt();
		duration = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(fileId);
		out.writeString(fileName);
		out.writeString(filePath);
		out.writeString(bucketName);
		out.writeInt(fileSize);
		out.writeInt(duration);
	}

	@Override
	public File Parse(JSONObject jObject) throws JSONException {
		return new File(jObject);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<File> CREATOR = new Parcelable.Creator<File>() {
		public File createFromParcel(Parcel in) {
			return new File(in);
		}

		public File[] newArray(int size) {
			return new File[size];
		}
	};

	public static File findById(int fileId){
		// Returns the first row whose file_Id matches, or null when none exists.
		ArrayList<File> values = (ArrayList<File>) User.find(File.class, primaryKey + " = ?", Integer.toString(fileId));
		if(values != null && values.size() > 0) {
			return values.get(0);
		}
		else {
			return null;
		}
	}

	/*
	 *   Saves a record to database
	 *
	 */
	private static String primaryKey = "file_Id";

	@Override
	public void saveRecord() {
		// Ids of zero or below count as unset. In that case nothing is saved and only a stack
		// trace is printed.
		if (fileId > 0) {
			// If one existing row has this id, it is deleted before save so this record replaces
			// it. If two or more exist, a stack trace is printed and save still runs, adding
			// another row.
			ArrayList<File> values = (ArrayList<File>)User.find(File.class, primaryKey + " = ?", Integer.toString(fileId));
			if (values.size() > 0) {
				if (values.size() > 1) {
					Exception e = new Exception("Duplicate record Exception\n Two or more record exist with the same " + primaryKey);
					try {
						throw e;
					} catch (Exception x) {
						x.printStackTrace();
					}
				}
				else {
					File temp = values.get(0);
					temp.delete();
				}
			}
			save();
		}
		else {
			Exception e = new Exception("Invalid primaryKey Exception\n Record must have a primary key before being saved");
			try {
				throw e;
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
	}

	public java.io.File getLocalFile(Context context) {
		// Only builds the path files-dir/audio/<fileId>, for example audio/42 for id 42. It does
		// not create or check the file.
		return new java.io.File(context.getFilesDir(), "audio/" + String.valueOf(this.getFileId()));
	}
}
