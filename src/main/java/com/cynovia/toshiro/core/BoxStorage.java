/*
 * Reads and writes files in Box cloud storage through a BoxAndroidClient, keeping the OAuth data
 * as JSON in private shared preferences so a later instance can reconnect. Paths are resolved one
 * folder name at a time from the root folder id "0": findItemId looks a name up among a folder's
 * items and gives "-1" when it is not found, and ensureFolderPath creates missing folders for
 * uploads. The client exists only after connect, which runs from isAuthenticated when saved
 * credentials exist, or from handleAuthResult after the OAuth activity opened by startAuth
 * returns.
 */
package com.cynovia.toshiro.core;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;

import com.box.a.b.a;
import com.box.a.d.b;
import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxandroidlibv2.jsonparsing.AndroidBoxResourceHub;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxJSONException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.interfaces.IAuthData;
import com.box.boxjavalibv2.jsonparsing.BoxJSONParser;
import com.box.boxjavalibv2.jsonparsing.IBoxJSONParser;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BoxStorage implements StorageProvider {
	/**
	 * The preferences file is named after this class's fully qualified name, so the saved
	 * credentials sit in a file of their own.
	 */
	private static final String prefsName = BoxStorage.class.getName();
	private final IBoxJSONParser jsonParser;
	private final Context context;
	private BoxAndroidClient boxClient;


	public BoxStorage(Context context) {
		this.context = context;
		jsonParser = new BoxJSONParser(new AndroidBoxResourceHub());
		isAuthenticated(); // populates boxClient if key exists
	}

	/**
	 * Builds a new client, authenticates it with the given OAuth data, saves that data and
	 * registers a refresh listener that is handed this storage; every later Box call goes through
	 * the client made here.
	 */
	private void connect(BoxAndroidOAuthData oauth) {
		String clientID = "YOUR_BOX_CLIENT_ID";
		String clientSecret = "YOUR_BOX_CLIENT_SECRET";
		boxClient = new BoxAndroidClient(clientID, clientSecret, null, null, null);
		boxClient.authenticate(oauth);
		// Saving on each connect keeps the stored JSON equal to the data the current client was
		// authenticated with.
		saveCredentials(oauth);
		boxClient.addOAuthRefreshListener(new BoxCredentialsRefreshListener(this));
	}

	/**
	 * Walks the directory path from the root, creating each folder and moving into it:
	 * "Notes\\Week1/" becomes "Notes/Week1/", splits into "Notes" and "Week1", and the id of Week1
	 * is returned.
	 */
	private String ensureFolderPath(String path) {
		String[] items = path.replace("\\", "/").split("/");
		// Box gives the root folder the id "0"; an empty or all-slash path returns it unchanged.
		String parentID = "0";
		for (String subFolder : items) {
			if (!subFolder.isEmpty()) {
				try {
					BoxFolderRequestObject requestObj = BoxFolderRequestObject.createFolderRequestObject(subFolder, parentID);
					BoxFolder folder = boxClient.getFoldersManager().createFolder(requestObj);
					parentID = folder.getId();
				} catch (BoxServerException e) {
					// 409: the folder already exists
					if (e.getStatusCode() == 409) {
						// The existing folder's id is looked up by name instead; that lookup gives
						// "-1" if it fails too.
						parentID = findItemId(parentID, subFolder);
					} else {
						// Any other failure leaves parentID as it was, so the remaining names are
						// created under the last folder reached.
						e.printStackTrace();
					}
				} catch (AuthFatalFailureException | a e) {
					e.printStackTrace();
				}
			}
		}
		return parentID;
	}

	/**
	 * Lists the folder's items and returns the id of the first whose name equals itemName exactly;
	 * a missing name and a failed request both give "-1".
	 */
	private String findItemId(String parentFolderId, String itemName) {
		try {
			BoxCollection items = boxClient.getFoldersManager().getFolderItems(parentFolderId, null);
			for (BoxTypedObject item : items.getEntries()) {
				if (item.getValue("name").equals(itemName)) {
					return item.getId();
				}
			}
		} catch (a | BoxServerException | AuthFatalFailureException e) {
			e.printStackTrace();
		}
		return "-1";
	}

	/**
	 * Package-private, so other classes in this package can call it; commit writes synchronously,
	 * and any conversion or write error is only logged.
	 */
	void saveCredentials(BoxAndroidOAuthData oauth) {
		try {
			String json = jsonParser.convertBoxObjectToJSONString(oauth);
			context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
					.edit()
					.putString("AUTH_KEY_NAME", json)
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private BoxAndroidOAuthData loadCredentials() {
		// The empty default means nothing was saved, which returns null without parsing; JSON that
		// fails to parse is logged and also gives null.
		String json = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("AUTH_KEY_NAME", "");
		if (!json.isEmpty()) {
			try {
				return jsonParser.parseIntoBoxObject(json, BoxAndroidOAuthData.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public String getRootPath() {
		return "/Apps/NoteWiz";
	}

	@Override
	public boolean uploadStream(String filepath, InputStream stream, long length, boolean override) {
		try {
			// Splits at the last slash: "/Notes/a.png" gives fileName "a.png" and directory
			// "/Notes/"; with no slash, slash is -1, the whole string is the name and the
			// directory is empty, so the file goes to the root.
			int slash = filepath.lastIndexOf("/");
			String fileName = filepath.substring(slash + 1);
			String fileDirectory = filepath.substring(0, slash + 1);

			String destinationFolderID = ensureFolderPath(fileDirectory);
			b requestObj = b.a(destinationFolderID, fileName, stream);

			String fileId = findItemId(destinationFolderID, fileName);
			// A new name is uploaded directly; an existing one is deleted and uploaded again only
			// when override is set, and otherwise nothing is sent while true is still returned.
			if (fileId.equals("-1")) {
				boxClient.getFilesManager().uploadFile(requestObj);
			} else if (override) {
				boxClient.getFilesManager().deleteFile(fileId, null);
				boxClient.getFilesManager().uploadFile(requestObj);
			}
		} catch (AuthFatalFailureException | a | BoxServerException | BoxJSONException | InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean download(String from, String to) {
		// Resolves each folder by name from the root, then the file: "/Apps/a.png" splits its
		// folder part into "" and "Apps", and the empty piece is skipped.
		String path = from.replace("\\", "/");
		int index = path.lastIndexOf("/") + 1;
		String filename = path.substring(index);
		String[] items = path.substring(0, index).split("/"); // path without filename
		String parent = "0";
		for (String folder : items) {
			if(!folder.isEmpty()) parent = findItemId(parent, folder);
		}

		File dest = new File(to);

		// parent now holds the file's id, or "-1" if any step of the lookup failed.
		parent = findItemId(parent, filename);

		try {
			boxClient.getFilesManager().downloadFile(parent, dest, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean uploadFile(String from, String to, boolean override) {
		try {

			// Same name and directory split and the same upload-or-replace rule as uploadStream,
			// but the request reads from the local file at from.
			int slash = to.lastIndexOf("/");
			String filename = to.substring(slash + 1);
			String toDirectory = to.substring(0, slash + 1);

			File file = new File(from);

			String destinationFolderID = ensureFolderPath(toDirectory);
			b requestObj = b.a(destinationFolderID, filename, file);

			String fileId = findItemId(destinationFolderID, filename);
			if (fileId.equals("-1")) {
				boxClient.getFilesManager().uploadFile(requestObj);
			} else if (override) {
				boxClient.getFilesManager().deleteFile(fileId, null);
				boxClient.getFilesManager().uploadFile(requestObj);
			}
		} catch (AuthFatalFailureException | BoxServerException | BoxJSONException | a | InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Resolves the folder as download does and returns the name of every entry it holds, or null
	 * if listing fails.
	 */
	@Override
	public String[] listFiles(String path) {
		String[] items = path.replace("\\", "/").split("/");
		String parent = "0";
		for (String folder : items) {
			if (!folder.isEmpty()) {
				parent = findItemId(parent, folder);
			}
		}

		try {
			BoxCollection foldersItems = boxClient.getFoldersManager().getFolderItems(parent, null);
			List<String> result = new ArrayList<>();

			for (BoxTypedObject item : foldersItems.getEntries()) {
				result.add(item.getValue("name").toString());
			}
			return result.toArray(new String[result.size()]);
		} catch (a | BoxServerException | AuthFatalFailureException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The constructor calls this for its side effect: with no client yet, saved credentials are
	 * loaded and connected and true is returned without asking the server; only an existing client
	 * is asked directly.
	 */
	@Override
	public boolean isAuthenticated() {
		if (boxClient != null) {
			return boxClient.isAuthenticated();
		} else {
			BoxAndroidOAuthData oauth = loadCredentials();
			if (oauth != null) {
				connect(oauth);
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the OAuth data the OAuth activity put in the result intent under
	 * "boxAndroidClient_oauth" and connects with it, which also saves it.
	 */
	public void handleAuthResult(Intent data) {
		BoxAndroidOAuthData oauth = data.getParcelableExtra("boxAndroidClient_oauth");
		connect(oauth);
	}

	/**
	 * Opens the Box OAuth activity from the fragment, which gets the result under request code
	 * 2001; the returned intent is what handleAuthResult reads.
	 */
	public void startAuth(PreferenceFragment fragment) {
		String clientID = "YOUR_BOX_CLIENT_ID";
		String clientSecret = "YOUR_BOX_CLIENT_SECRET";
		Intent intent = OAuthActivity.createOAuthActivityIntent(context, clientID, clientSecret, false, "http://localhost");
		fragment.startActivityForResult(intent, 2001);
	}

	public void signOut() {
		// With the client gone, the next isAuthenticated call goes back to loadCredentials.
		boxClient = null;
		saveCredentials(null);
	}
}
