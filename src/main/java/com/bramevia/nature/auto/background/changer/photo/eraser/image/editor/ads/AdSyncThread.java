/*
 * Keeps the app's cached promotion lists (exit, main and share) and their icon images on external
 * storage in step with a server, running once on its own thread. run calls syncAds, which reads
 * the local catalogue, the three typed lists and the numbers file, then, when a network is up,
 * fetches the server catalogue and the server's comma-separated app numbers for each type. A newer
 * server catalogue replaces the local one, and syncAllLists then either builds each typed list
 * from scratch or extends, trims or refreshes the existing items through updateAd, which downloads
 * icons that are missing or outdated. Change flags shared across these methods decide which lists
 * are written and reported to the listener, and the server numbers are saved last.
 */
package com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.FrontActivity;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.LaunchPage;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.model.AdItem;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.model.AdNumbers;
import com.bramevia.nature.auto.background.changer.photo.eraser.image.editor.listener.AdListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be started once, as any Thread can only be started once; its change flags and snapshots
 * are instance fields that are never reset, so each sync needs a new instance.
 */
public class AdSyncThread extends Thread {

	/**
	 * Used for the connectivity checks in syncAds and downloadBitmap and passed down through the
	 * list helpers.
	 */
	Context context;
	/**
	 * Receives one callback per typed list that goes through a save method; the callbacks run on
	 * this sync thread, not on the thread that created the object.
	 */
	AdListener listener;
	
	/**
	 * JSON field names shared by every writer (saveAllAds, saveExitAds, saveMainAds, saveShareAds,
	 * saveNumbersFile) and every parser, so changing one changes the file format on disk and files
	 * written with the old name no longer parse.
	 */
	String appNameKey = "app_name";
	String playStoreLinkKey = "app_play_store_link";
	String iconLinkKey = "app_icon_link";
	String versionKey = "version_number";
	/**
	 * Only the typed list files carry this key; the catalogue written by saveAllAds has no local
	 * path.
	 */
	String localPathKey = "local_path_for_app_icon";
	/**
	 * Holds a comma-separated string of app numbers, one per ad slot, in display order.
	 */
	String numbersKey = "app_numbers";
	
	/**
	 * Set at the start of syncAds from the API level; every icon name is an app number plus this
	 * extension, so it must be set before server data is parsed or any name is looked up.
	 */
	String imageExtension;
	/**
	 * A download URL is this prefix plus the icon name, for example baseUrl + "12.webp".
	 */
	String baseUrl;
	/**
	 * All sync files sit under the hidden .PromoData folder on external storage; the writers
	 * create the folder with mkdirs on first use.
	 */
	String numbersFilePath = Environment.getExternalStorageDirectory()+"/.PromoData/appsnumbers.txt";
	String mainAdsFilePath = Environment.getExternalStorageDirectory()+"/.PromoData/mainAds.txt";
	String shareAdsFilePath = Environment.getExternalStorageDirectory()+"/.PromoData/shareAds.txt";
	String exitAdsFilePath = Environment.getExternalStorageDirectory()+"/.PromoData/exitAds.txt";
	String allAdsFilePath = Environment.getExternalStorageDirectory()+"/.PromoData/allapps.txt";
	/**
	 * Ends in a slash, so saveBitmap appends the file name directly.
	 */
	String appsDirPath = Environment.getExternalStorageDirectory()+"/.PromoData/apps/";
	
	// ad types used throughout: 0 = exit, 1 = main, 2 = share
	boolean mainChanged = false,shareChanged = false,exitChanged = false,anyChanged = false;
	
	// copies of the phone's ad lists, used to look up cached versions
	ArrayList<AdItem> exitAdsSnapshot = new ArrayList<AdItem>();
	/**
	 * Like exitAdsSnapshot, these are filled only on the refresh path of syncAllLists and emptied
	 * at its end, and findVersion reads versions from them.
	 */
	ArrayList<AdItem> mainAdsSnapshot = new ArrayList<AdItem>();
	ArrayList<AdItem> shareAdsSnapshot = new ArrayList<AdItem>();
	
	/**
	 * Only stores its arguments; nothing is read or fetched until the thread is started.
	 */
	public AdSyncThread(Context context,AdListener pListener)
	{
		this.context = context;
		listener = pListener;
	}
	
	/**
	 * Loads every local file first so the phone state is known before the network is checked;
	 * without a network nothing further happens and no listener is called.
	 */
	private void syncAds(Context context)
	{
		ArrayList<AdItem> exitPhoneArray = new ArrayList<AdItem>();
		ArrayList<AdItem> mainPhoneArray = new ArrayList<AdItem>();
		ArrayList<AdItem> sharePhoneArray = new ArrayList<AdItem>();
		ArrayList<AdItem> allPhoneAdsArray = new ArrayList<AdItem>();
		
	    // Each read returns an empty string when the file is missing or unreadable, which the
	    // length checks below treat as no local data.
	    String phoneAllAdsData = readAllAdsFile();
		String phoneMainFileAdsNumbers = readAdsFile(1);
		String phoneShareFileAdsNumbers = readAdsFile(2);
		String phoneExitFileAdsNumbers = readAdsFile(0);
		String phoneNumbersFileData = readNumbersFile();
		int phoneVersionNumber = 0;
		// Build.VERSION.SDK is the API level as a string, so it is parsed to an int here.
		int apiLevel = Integer.valueOf(Build.VERSION.SDK);
		System.out.println("AAAA api level="+apiLevel);
		//server
		String serverAllAdsData = "";
		String serverNumbersFileData = "";
		AdNumbers phoneExitAdNumbers = null,phoneMainAdNumbers = null,phoneShareAdNumbers = null;
		AdNumbers serverExitAdNumbers = null,serverMainAdNumbers = null,serverShareAdNumbers = null;
		
		// Below API 18 the icons are fetched as PNG from the PngImages folder, from API 18 on as
		// WebP from WebpImages; the extension also becomes part of every icon name.
		if(apiLevel < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			imageExtension = ".png";
			baseUrl = FrontActivity.iconsUrl + "PngImages/";
		}
		else
		{
			imageExtension = ".webp";
			baseUrl = FrontActivity.iconsUrl + "WebpImages/";
		}
		
		// With no numbers file the phone numbers stay null, and syncAllLists reads three nulls as
		// a first run.
		if(phoneNumbersFileData.length()>0)
		{
			
				phoneExitAdNumbers = parseNumbers(phoneNumbersFileData,0);
				phoneMainAdNumbers = parseNumbers(phoneNumbersFileData,1);
				phoneShareAdNumbers = parseNumbers(phoneNumbersFileData,2);
		}
		
		if(phoneAllAdsData.length() >0)
		{
			
			// A missing or corrupt catalogue gives version 0, so any server catalogue with a
			// positive version replaces it.
			phoneVersionNumber = parseVersionNumber(phoneAllAdsData);
			// "fromPhone" keeps icon links as stored, because saveAllAds writes them already
			// carrying the extension.
			allPhoneAdsArray = parseAllAds(phoneAllAdsData,"fromPhone");
			
		}
		
		if(phoneMainFileAdsNumbers.length() >0)
		{
			
			mainPhoneArray = parseAdsByType(phoneMainFileAdsNumbers, 1);
		}
		
		if(phoneShareFileAdsNumbers.length() >0)
		{
			
			sharePhoneArray = parseAdsByType(phoneShareFileAdsNumbers, 2);
		}
		if(phoneExitFileAdsNumbers.length() >0)
		{
			
			exitPhoneArray = parseAdsByType(phoneExitFileAdsNumbers, 0);
		}
		
		// The network is checked once here; downloadBitmap checks it again before every icon
		// download.
		if(isNetworkAvailable(context))
		{
			//get data from server
			try
			{
				// Both fetches return an empty string on any I/O failure rather than throwing.
				serverAllAdsData = fetchAdsFromServer();
				serverNumbersFileData = fetchNumbersFromServer();
				System.out.println("AAAA  server numbers="+serverNumbersFileData);
				int serverVersionNumber = 0;
				if(serverAllAdsData.length()>0)
				{
					serverVersionNumber = parseVersionNumber(serverAllAdsData);
					// Example: phone version 4, server version 5, so the server catalogue is
					// parsed, replaces the in-memory list and is written in the background; with a
					// server version of 4 or lower the phone catalogue is kept even if its
					// contents differ.
					if(serverVersionNumber > phoneVersionNumber)
					{
						allPhoneAdsArray.clear();
						// "fromServer" appends imageExtension to each icon link, so catalogue
						// entries use the same names, such as "12.webp", that the lists build from
						// numbers.
						allPhoneAdsArray = parseAllAds(serverAllAdsData,"fromServer");
						// saveAllAds writes on a thread that is not joined; the rest of this sync
						// works from allPhoneAdsArray in memory, not from the file.
						saveAllAds(serverVersionNumber,allPhoneAdsArray);
					}
				}
				
				// With no server numbers nothing below runs, so the typed lists and the numbers
				// file keep their old contents.
				if(serverNumbersFileData.length() >0)
				{
					
					System.out.println("AAAA  number>0");
					// parseNumbersText always returns an AdNumbers object, even when its section
					// is missing, so these three references are not null.
					serverExitAdNumbers = parseNumbersText(serverNumbersFileData,0);
					serverMainAdNumbers = parseNumbersText(serverNumbersFileData,1);
					serverShareAdNumbers = parseNumbersText(serverNumbersFileData,2);
					// Numbers missing from the catalogue are dropped, so no list stores an ad for
					// them and the numbers file holds only what the lists hold.
					serverExitAdNumbers.setNumbers(knownNumbers(allPhoneAdsArray, serverExitAdNumbers.getNumbers()));
					serverMainAdNumbers.setNumbers(knownNumbers(allPhoneAdsArray, serverMainAdNumbers.getNumbers()));
					serverShareAdNumbers.setNumbers(knownNumbers(allPhoneAdsArray, serverShareAdNumbers.getNumbers()));
					
					// The phone lists passed here are the ones parsed above; the list helpers
					// change them and their items in place.
					syncAllLists(allPhoneAdsArray,phoneExitAdNumbers,phoneMainAdNumbers,phoneShareAdNumbers,serverExitAdNumbers,serverMainAdNumbers,
							serverShareAdNumbers,exitPhoneArray,mainPhoneArray,sharePhoneArray,context);
					
					
				}
			}
			catch(Exception e)
			{
				// Any exception in the server branch, such as a catalogue lookup that returns -1,
				// ends the sync here; files already written stay as they are.
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Chooses between refreshing existing lists and building them from scratch. The refresh path
	 * needs all six number sets and all three phone lists non-empty; the build path runs when all
	 * three phone number sets are null or all three phone lists are empty; with any other mix
	 * neither runs and nothing is saved.
	 */
	private void syncAllLists(final ArrayList<AdItem> allCommingAdsTextList,AdNumbers phoneExitNumbers,AdNumbers phoneMainNumbers,AdNumbers phoneShareNumbers
			,AdNumbers serverExitNumbers,AdNumbers serverMainNumbers,AdNumbers serverShareNumbers,ArrayList<AdItem> exitAds,ArrayList<AdItem> mainAds
			,ArrayList<AdItem> shareAds,Context context)
	{
		 ArrayList<AdItem> updatedExitArray = new ArrayList<AdItem>();
		 ArrayList<AdItem> updatedMainArray = new ArrayList<AdItem>();
		 ArrayList<AdItem> updatedShareArray = new ArrayList<AdItem>();
		
	     String phoneExitNumbersData,serverExitNumbersData;
		String phoneMainNumbersData,serverMainNumbersData;
		String phoneShareNumbersData,serverShareNumbersData;
		if(phoneExitNumbers != null && phoneMainNumbers != null && phoneShareNumbers != null 
				 && serverExitNumbers != null
				&& serverMainNumbers != null && serverShareNumbers != null 
				&& mainAds.size() > 0 && exitAds.size() > 0 && shareAds.size() > 0)
		{
			System.out.println("AAAA   11111111111");
			
				// Snapshots are taken before any list is touched, because updateAd rewrites the
				// phone items in place and findVersion has to see the versions the phone held
				// before this sync.
				for(AdItem item:mainAds)
				{
					mainAdsSnapshot.add(item.copy(item));
				}
				
				for(AdItem item:shareAds)
				{
					shareAdsSnapshot.add(item.copy(item));
				}
				
				for(AdItem item:exitAds)
				{
					exitAdsSnapshot.add(item.copy(item));
				}
				
				// The numbers are compared as whole strings, so the same numbers in a different
				// order also count as a change.
				if(!phoneMainNumbers.getNumbers().equals(serverMainNumbers.getNumbers()))
				{
					anyChanged = true;
					mainChanged = true;
					serverMainNumbersData = serverMainNumbers.getNumbers();
					// mainNumbers holds the server's numbers and mainPhoneNumbers the phone's.
					// A longer mainNumbers means the server list grew, so the phone list is
					// extended.
					ArrayList<String> mainNumbers = new ArrayList<String>(Arrays.asList(serverMainNumbersData.split(",")));
					phoneMainNumbersData = phoneMainNumbers.getNumbers();
					ArrayList<String> mainPhoneNumbers = new ArrayList<String>(Arrays.asList(phoneMainNumbersData.split(",")));
					// Example: phone "3,7,9,11" and server "3,8" give 2 < 4, so removeStaleAds
					// refreshes items 0 and 1 for 3 and 8 and drops items 2 and 3; equal counts
					// with different numbers go to updateAdsList.
					if(mainPhoneNumbers.size() != mainNumbers.size())
					{
						if(mainNumbers.size() > mainPhoneNumbers.size())
						{
							updatedMainArray = extendAdsList(allCommingAdsTextList,mainNumbers, exitAds, mainAds, shareAds, context, 1);
						}
						else
						{
							updatedMainArray = removeStaleAds(allCommingAdsTextList,mainNumbers, exitAds, mainAds, shareAds, context, 1);
						}
					}
					else
					{
						updatedMainArray = updateAdsList(allCommingAdsTextList,mainNumbers, exitAds, mainAds, shareAds, context, 1);
					}
				}
				else
				{
					// Matching numbers still go through updateAdsList, so a newer catalogue
					// version or a changed name or store link is picked up while the list itself
					// stays the same.
					serverMainNumbersData = serverMainNumbers.getNumbers();
					ArrayList<String> mainNumbers = new ArrayList<String>(Arrays.asList(serverMainNumbersData.split(",")));
					updatedMainArray = updateAdsList(allCommingAdsTextList,mainNumbers, exitAds, mainAds, shareAds, context, 1);
				}
				// updateAd can also set mainChanged, so the list may be saved although the numbers
				// matched, whereas anyChanged is set only by a numbers mismatch.
				if(mainChanged)
				{
					saveMainAds(updatedMainArray);
				}
				
				// Share is handled after main. The main list passed along is never read for type
				// 2, since each helper reads and changes only the list for its own type.
				if(!phoneShareNumbers.getNumbers().equals(serverShareNumbers.getNumbers()))
				{
					anyChanged = true;
					shareChanged = true;
					serverShareNumbersData = serverShareNumbers.getNumbers();
					ArrayList<String> shareNumbers = new ArrayList<String>(Arrays.asList(serverShareNumbersData.split(",")));
					phoneShareNumbersData = phoneShareNumbers.getNumbers();
					ArrayList<String> sharePhoneNumbers = new ArrayList<String>(Arrays.asList(phoneShareNumbersData.split(",")));
					if(sharePhoneNumbers.size() != shareNumbers.size())
					{
						if(shareNumbers.size() > sharePhoneNumbers.size())
						{
							updatedShareArray = extendAdsList(allCommingAdsTextList,shareNumbers, exitAds, updatedMainArray, shareAds, context, 2);
						}
						else
						{
							updatedShareArray = removeStaleAds(allCommingAdsTextList,shareNumbers, exitAds, updatedMainArray, shareAds, context, 2);
						}
					}
					else
					{
						updatedShareArray = updateAdsList(allCommingAdsTextList,shareNumbers, exitAds, updatedMainArray, shareAds, context, 2);
					}
				}
				else
				{
					serverShareNumbersData = serverShareNumbers.getNumbers();
					ArrayList<String> shareNumbers = new ArrayList<String>(Arrays.asList(serverShareNumbersData.split(",")));
					updatedShareArray = updateAdsList(allCommingAdsTextList,shareNumbers, exitAds, updatedMainArray, shareAds, context, 2);
				}
				
				if(shareChanged)
				{
					saveShareAds(updatedShareArray);
				}
				// Exit follows the same steps as main and share; the updated main and share lists
				// it receives only fill unused parameters.
				if(!phoneExitNumbers.getNumbers().equals(serverExitNumbers.getNumbers()))
				{
					anyChanged = true;
					exitChanged = true;
					serverExitNumbersData = serverExitNumbers.getNumbers();
					ArrayList<String> exitNumbers = new ArrayList<String>(Arrays.asList(serverExitNumbersData.split(",")));
					phoneExitNumbersData = phoneExitNumbers.getNumbers();
					ArrayList<String> exitPhoneNumbers = new ArrayList<String>(Arrays.asList(phoneExitNumbersData.split(",")));
					if(exitPhoneNumbers.size() != exitNumbers.size())
					{
						if(exitNumbers.size() > exitPhoneNumbers.size())
						{
							updatedExitArray = extendAdsList(allCommingAdsTextList,exitNumbers, exitAds, updatedMainArray, updatedShareArray, context, 0);
						}
						else
						{
							updatedExitArray = removeStaleAds(allCommingAdsTextList,exitNumbers, exitAds, updatedMainArray, updatedShareArray, context, 0);
						}
					}
					else
					{
						updatedExitArray = updateAdsList(allCommingAdsTextList,exitNumbers, exitAds, updatedMainArray, updatedShareArray, context, 0);
					}
				}
				else
				{
					serverExitNumbersData = serverExitNumbers.getNumbers();
					ArrayList<String> exitNumbers = new ArrayList<String>(Arrays.asList(serverExitNumbersData.split(",")));
					updatedExitArray = updateAdsList(allCommingAdsTextList,exitNumbers, exitAds, updatedMainArray, updatedShareArray, context, 0);
				}
				
				if(exitChanged)
				{
					saveExitAds(updatedExitArray);
				}
				
				// The numbers file is written on its own thread, after the three list saves, which
				// were each joined before their listener call.
				if(anyChanged)
				{
					saveNumbersFile(serverExitNumbers, serverMainNumbers, serverShareNumbers);
				}
				
				// Emptied so a later lookup on this instance cannot match versions from this sync.
				exitAdsSnapshot.clear();
				mainAdsSnapshot.clear();
				shareAdsSnapshot.clear();
		}
		else
		{
			// Build path: one item is created per server number, its icon downloaded and the item
			// appended. A number whose icon name is not in the catalogue makes indexOfAd return
			// -1, the get throws, and the catch skips that number only.
			if((phoneExitNumbers == null && phoneMainNumbers == null && phoneShareNumbers == null) || 
					(exitAds.size()==0 && mainAds.size() == 0 && shareAds.size() == 0))
			{
				System.out.println("AAAA 2222222");
				mainChanged = true;
				shareChanged = true;
				exitChanged = true;
				anyChanged = true;
				AdNumbers mainNumber = new AdNumbers();
				serverMainNumbersData = serverMainNumbers.getNumbers();
				mainNumber.setNumbers(serverMainNumbersData);
				ArrayList<String> mainNumbers = new ArrayList<String>(Arrays.asList(serverMainNumbersData.split(",")));
				String iconName = "";
				for(int i = 0;i<mainNumbers.size();i++)
				{
					String appNumber = "";
					try 
					{
						appNumber = mainNumbers.get(i);
						iconName = appNumber+imageExtension;
						//get ad object
						int index = indexOfAd(allCommingAdsTextList, iconName);
						AdItem item = allCommingAdsTextList.get(index);
						// downloadBitmap returns null instead of throwing when a download fails;
						// saveBitmap then returns an empty path and the item is still appended
						// with it.
						Bitmap bmp = downloadBitmap(baseUrl+iconName,context);
						String path = saveBitmap(bmp, iconName,context);
						AdItem mainAd = new AdItem();
						mainAd.setLocalPath(path);
						mainAd.setAppName(item.getAppName());
						mainAd.setIconLink(iconName);
						mainAd.setPlayStoreLink(item.getPlayStoreLink());
						mainAd.setVersion(item.getVersion());
						// Appended after whatever the phone list already holds, which is nothing
						// when the lists were empty.
						mainAds.add(mainAd);
						
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						//failed to get add image
					}
				}
				
				// mainChanged is always true on this path; saveMainAds writes only a non-empty
				// list but calls the listener either way.
				if(mainChanged)
				{
					saveMainAds(mainAds);
				}
				

				// Same steps as the main loop above, filling the share list.
				AdNumbers shareNumber = new AdNumbers();
				serverShareNumbersData = serverShareNumbers.getNumbers();
				shareNumber.setNumbers(serverShareNumbersData);
				ArrayList<String> shareNumbers = new ArrayList<String>(Arrays.asList(serverShareNumbersData.split(",")));
				String shareIconName = "";
				for(int i = 0;i<shareNumbers.size();i++)
				{
					String appNumber = "";
					try 
					{
						appNumber = shareNumbers.get(i);
						shareIconName = appNumber+imageExtension;
						//get ad object
						int index = indexOfAd(allCommingAdsTextList, shareIconName);
						AdItem item = allCommingAdsTextList.get(index);
						Bitmap bmp = downloadBitmap(baseUrl+shareIconName,context);
						String path = saveBitmap(bmp, shareIconName,context);
						AdItem shareAd = new AdItem();
						shareAd.setLocalPath(path);
						shareAd.setAppName(item.getAppName());
						shareAd.setIconLink(shareIconName);
						shareAd.setPlayStoreLink(item.getPlayStoreLink());
						shareAd.setVersion(item.getVersion());
						shareAds.add(shareAd);
						
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						//failed to get add image
					}
				}
				
				// As with main, the share callback fires even if every download failed and the
				// list stayed empty.
				if(shareChanged)
				{
					saveShareAds(shareAds);
				}

				// Same steps again for the exit list.
				AdNumbers exitNumber = new AdNumbers();
				serverExitNumbersData = serverExitNumbers.getNumbers();
				exitNumber.setNumbers(serverExitNumbersData);
				ArrayList<String> exitNumbers = new ArrayList<String>(Arrays.asList(serverExitNumbersData.split(",")));
				String exitIconName = "";
				for(int i = 0;i<exitNumbers.size();i++)
				{
					String appNumber = "";
					try 
					{
						appNumber = exitNumbers.get(i);
						exitIconName = appNumber+imageExtension;
						//get ad object
						int index = indexOfAd(allCommingAdsTextList, exitIconName);
						AdItem item = allCommingAdsTextList.get(index);
						Bitmap bmp = downloadBitmap(baseUrl+exitIconName,context);
						String path = saveBitmap(bmp, exitIconName,context);
						AdItem exitAd = new AdItem();
						exitAd.setLocalPath(path);
						exitAd.setAppName(item.getAppName());
						exitAd.setIconLink(exitIconName);
						exitAd.setPlayStoreLink(item.getPlayStoreLink());
						exitAd.setVersion(item.getVersion());
						exitAds.add(exitAd);
						
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						//failed to get add image
					}
				}
				if(exitChanged)
				{
					saveExitAds(exitAds);
				}
				
				// anyChanged is always true on this path, so the server numbers are always saved
				// after a build.
				if(anyChanged)
				{
					saveNumbersFile(serverExitNumbers, serverMainNumbers, serverShareNumbers);
				}
			}
			
		}
		
		
	}
	
	/**
	 * Used when the server list for a type is shorter than the phone's. Items at indices still
	 * covered by the server numbers are refreshed against the catalogue entry for the number at
	 * that index, and the items past the server's count are removed. Example: 5 phone items and
	 * server "4,2" update items 0 and 1 for 4 and 2 and remove items 2, 3 and 4. Only the list for
	 * adsType is read or changed, and that same list object is returned.
	 */
	private ArrayList<AdItem> removeStaleAds(ArrayList<AdItem> comingAds,ArrayList<String> arrayFromServer,
			ArrayList<AdItem> exitAdsList,ArrayList<AdItem> mainAdsList,ArrayList<AdItem> shareAdsList,Context context,
			int adsType)
	{
		if(adsType == 0)
		{
			for(int i=0;i<exitAdsList.size();i++)
			{
				if(i< arrayFromServer.size())
				{
					AdItem item = exitAdsList.get(i);
					
					String iconName = 	arrayFromServer.get(i)+imageExtension;
				
					// The catalogue entry is found by full icon name; indexOfAd gives -1 when it
					// is missing, and the get then throws out of this method.
					updateAd(item, comingAds.get(indexOfAd(comingAds,iconName)), iconName,context,0);
					
				}
				else
				{
					// Removing shifts later items down, so i is stepped back to visit the new item
					// at the same index; every remaining index is past the server count, so the
					// list shrinks to exactly the server's length.
					exitAdsList.remove(i);
					i = i-1;
				}
			}
		}
		else if(adsType == 1)
		{
			for(int i=0;i<mainAdsList.size();i++)
			{
				if(i< arrayFromServer.size())
				{
					AdItem item = mainAdsList.get(i);
					
					String iconName = arrayFromServer.get(i)+imageExtension ;
				
					updateAd(item, comingAds.get(indexOfAd(comingAds,iconName)), iconName,context,1);
					
				}
				else
				{
					mainAdsList.remove(i);
					i = i-1;
				}
			}
		}
		else
		{
			for(int i=0;i<shareAdsList.size();i++)
			{
				if(i< arrayFromServer.size())
				{
					AdItem item = shareAdsList.get(i);
					
					String iconName = arrayFromServer.get(i)+imageExtension;
					
					updateAd(item, comingAds.get(indexOfAd(comingAds,iconName)), iconName,context,adsType);
					
				}
				else
				{
					shareAdsList.remove(i);
					i = i-1;
				}
			}
		}
		if(adsType == 0)
		{
			return exitAdsList;
		}
		else if(adsType == 1)
		{
			return mainAdsList;
		}
		else
		{
			return shareAdsList;
		}
	}
	
	/**
	 * Used when the server list is longer. It walks the server numbers, reusing the phone item at
	 * each index and appending a blank AdItem where the phone list runs out, then fills each
	 * through updateAd. Example: 2 phone items and server "5,6,7" refresh items 0 and 1 for 5 and
	 * 6 and add a new item for 7. A blank item is filled by a download or, when its image is
	 * already cached, by the field comparison in updateAd.
	 */
	private ArrayList<AdItem> extendAdsList(ArrayList<AdItem> comingAds,ArrayList<String> arrayFromServer,
			ArrayList<AdItem> exitAdsList,ArrayList<AdItem> mainAdsList,ArrayList<AdItem> shareAdsList,Context context,
			int adsType)
	{
		for(int i=0;i<arrayFromServer.size();i++)
		{
				AdItem item;
				
				// append an empty item where the server list is longer than the phone list
				if(adsType == 0)
				{
					if(i >= exitAdsList.size())
					{
						item = new AdItem();
						exitAdsList.add(item);
					}
					else
					{
						item = exitAdsList.get(i);
					}
				}
				else if(adsType == 1)
				{
					if(i >= mainAdsList.size())
					{
						item = new AdItem();
						mainAdsList.add(item);
					}
					else
					{
						item = mainAdsList.get(i);
					}
				}
				else
				{
					if(i >= shareAdsList.size())
					{
						item = new AdItem();
						shareAdsList.add(item);
					}
					else
					{
						item = shareAdsList.get(i);
					}
				}
				// Icon names are the server number plus imageExtension, the same form that
				// parseAllAds gives catalogue links from the server.
				String iconName =arrayFromServer.get(i)+imageExtension;
				
				updateAd(item, comingAds.get(indexOfAd(comingAds,iconName)), iconName,context,adsType);
		}
		if(adsType == 0)
		{
			return exitAdsList;
		}
		else if(adsType == 1)
		{
			return mainAdsList;
		}
		else
		{
			return shareAdsList;
		}
	}
	
	/**
	 * Used when the phone list and the server numbers have the same count: the item at each index
	 * i is refreshed for the server number at i. The phone list must hold at least as many items
	 * as there are server numbers, or get throws. Returns the same list object, changed in place.
	 */
	private ArrayList<AdItem> updateAdsList(ArrayList<AdItem> comingAds,ArrayList<String> arrayFromServer,
			ArrayList<AdItem> exitAdsList,ArrayList<AdItem> mainAdsList,ArrayList<AdItem> shareAdsList,Context context,
			int adsType)
	{
		for(int i=0;i<arrayFromServer.size();i++)
		{
		
				AdItem item;
				
				if(adsType == 0)
				{
					item = exitAdsList.get(i);
				}
				else if(adsType == 1)
				{
					item = mainAdsList.get(i);
				}
				else
				{
					item = shareAdsList.get(i);
				}
				String iconName =arrayFromServer.get(i)+imageExtension;
				
				updateAd(item, comingAds.get(indexOfAd(comingAds,iconName)), iconName,context,adsType);
					
				
			
		}
		if(adsType == 0)
		{
			return exitAdsList;
		}
		else if(adsType == 1)
		{
			return mainAdsList;
		}
		else
		{
			return shareAdsList;
		}
	}
	/**
	 * Brings one item in line with its catalogue entry and sets the change flag for adsType only
	 * when the item is rewritten. If the icon file is missing it is downloaded and the item
	 * refilled; if it exists and the phone held an older non-zero version it is downloaded again;
	 * otherwise only a differing name, store link or icon name causes a refill without a download.
	 */
	private void updateAd(AdItem item,AdItem updatedAd,String iconName,Context context,int adsType)
	{
		//check if ad is cached
		boolean isCached = isImageCached(iconName);
		if(!isCached)
		{
			try
			{
				// downloadBitmap returns null rather than throwing when offline or when the
				// request fails; saveBitmap then returns an empty path, and the item is still
				// filled and flagged as changed.
				Bitmap bmp = downloadBitmap(baseUrl+iconName,context);
				String path = saveBitmap(bmp, iconName,context);
				//add ad object
				item.setLocalPath(path);
				item.setAppName(updatedAd.getAppName());
				item.setIconLink(iconName);
				item.setPlayStoreLink(updatedAd.getPlayStoreLink());
				item.setVersion(updatedAd.getVersion());
				if(adsType == 0)
				{
					exitChanged = true;
				}
				else if(adsType == 1)
				{
					mainChanged = true;
				}
				else if(adsType == 2)
				{
					shareChanged = true;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// download image failed.
			}
		}
		else
		{
			// Searches the snapshots by icon name in exit, main, share order, so the version may
			// come from another type's list; 0 means the name was in none of them.
			int phoneVersionCode = findVersion(iconName, exitAdsSnapshot, mainAdsSnapshot, shareAdsSnapshot);
			System.out.println("AAAA  server ver="+updatedAd.getVersion());
			System.out.println("AAAA   phone ver="+phoneVersionCode);
			// Example: phone version 3 and catalogue version 4 mean a fresh download. A phone
			// version of 0 never triggers a download here, even when the catalogue version is
			// higher.
			if(phoneVersionCode != 0 && updatedAd.getVersion() > phoneVersionCode)
			{
				//download ads image again
				System.out.println("AAAA  Version Number");
				try
				{
					Bitmap bmp = downloadBitmap(baseUrl+iconName,context);
					String path = saveBitmap(bmp, iconName,context);
					item.setLocalPath(path);
					item.setAppName(updatedAd.getAppName());
					item.setIconLink(iconName);
					item.setPlayStoreLink(updatedAd.getPlayStoreLink());
					item.setVersion(updatedAd.getVersion());
					if(adsType == 0)
					{
						exitChanged = true;
					}
					else if(adsType == 1)
					{
						mainChanged = true;
					}
					else if(adsType == 2)
					{
						shareChanged = true;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// download image failed.
				}
			}
			else
			{
				// A differing icon name also covers a slot that now holds another number whose
				// image is already cached; the local path is then rebuilt from appsDirPath without
				// a download.
				if(!updatedAd.getPlayStoreLink().equals(item.getPlayStoreLink())
						|| !updatedAd.getAppName().equals(item.getAppName()) 
						|| !updatedAd.getIconLink().equals(item.getIconLink()))
				{
					//exchange link,app name and image name
					System.out.println("AAAA  Exchanged");
					item.setAppName(updatedAd.getAppName());
					item.setLocalPath(appsDirPath+iconName);
					item.setIconLink(iconName);
					item.setPlayStoreLink(updatedAd.getPlayStoreLink());
					item.setVersion(updatedAd.getVersion());
					if(adsType == 0)
					{
						exitChanged = true;
					}
					else if(adsType == 1)
					{
						mainChanged = true;
					}
					else if(adsType == 2)
					{
						shareChanged = true;
					}
				}
			}
			
		}
		
	}
	
	/**
	 * Reads one section of the phone's numbers JSON, shaped as
	 * {"exit_ads":{"app_numbers":"..."},"main_ads":{...},"share_ads":{...}}, with type 0 for exit,
	 * 1 for main and any other value for share. Always returns an AdNumbers; malformed text or a
	 * missing section returns one on which setNumbers was never called.
	 */
	private AdNumbers parseNumbers(String json,int fileType)
	{
		if(fileType == 0)
		{
			AdNumbers exitNumbers = new AdNumbers();
			try
			{
				JSONObject root = new JSONObject(json);
				if(root != JSONObject.NULL)
				{
					JSONObject exitAds = root.getJSONObject("exit_ads");
					if(exitAds != JSONObject.NULL)
					{
						exitNumbers.setNumbers(exitAds.getString(numbersKey));
					}
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			return exitNumbers;
		}
		else if(fileType == 1)
		{
			AdNumbers mainNumbers = new AdNumbers();
			
			try
			{
				JSONObject root = new JSONObject(json);
				if(root != JSONObject.NULL)
				{
					JSONObject mainAds = root.getJSONObject("main_ads");
					if(mainAds != JSONObject.NULL)
					{
						mainNumbers.setNumbers(mainAds.getString(numbersKey));
					}
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			
			
			return mainNumbers;
		}
		else
		{
			AdNumbers  shareNumbers = new AdNumbers();
			try
			{
				JSONObject root = new JSONObject(json);
				if(root != JSONObject.NULL)
				{
					JSONObject shareAds = root.getJSONObject("share_ads");
					if(shareAds != JSONObject.NULL)
					{
						shareNumbers.setNumbers(shareAds.getString(numbersKey));
					}
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			
			
			return shareNumbers;
		}
		
	}
	
	/**
	 * Returns -1 when no item's icon link matches.
	 */
	private int indexOfAd(ArrayList<AdItem> array,String value)
	  {
		  int index = -1;
		  // Linear scan that compares the whole icon name, extension included; when names repeat,
		  // the first match wins.
		  for (int i=0;i<array.size();i++)
		  {
			  AdItem item = array.get(i);
			  if(item.getIconLink().equals(value))
			  {
				  return i;
			  }
		  }
		  return index;
	  }
	/**
	 * The comma-separated numbers whose icon name is in the catalogue, in their order.
	 */
	private String knownNumbers(ArrayList<AdItem> catalogue,String numbers)
	{
		// Example with ".webp": catalogue names "3.webp" and "9.webp" and numbers "3,5,9" give
		// "3,9". An empty numbers string splits into one empty entry that matches nothing, so the
		// result is an empty string.
		ArrayList<String> known = new ArrayList<String>();
		for(String number:numbers.split(","))
		{
			if(indexOfAd(catalogue, number+imageExtension) >= 0)
			{
				known.add(number);
			}
		}
		return TextUtils.join(",", known);
	}
	/**
	 * Reads {"version":{"number":N}} and returns N; any parse failure or missing key returns 0.
	 */
	private int parseVersionNumber(String json)
	{
		int versionNumber = 0;
		try
		{
			JSONObject root = new JSONObject(json);
			if(root != JSONObject.NULL)
			{
				JSONObject version = root.getJSONObject("version");
				versionNumber = version.getInt("number");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return versionNumber;
	}
	 
	/**
	 * True only when there is an active network and it reports itself connected.
	 */
	private boolean isNetworkAvailable(Context ctx) {
	    ConnectivityManager connectivityManager
	          = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Downloads the catalogue from FrontActivity.allAdsUrl with a plain GET and joins its lines
	 * with the line breaks removed. Any IOException yields an empty string, which syncAds reads as
	 * no server catalogue.
	 */
	private String fetchAdsFromServer()
	{
		
		String jsonData = "";
		HttpURLConnection connection = null;
		InputStream in = null;
		BufferedReader buff = null;
		String data = null;
		StringBuilder sb = new StringBuilder();
		try{
			URL url = new URL(FrontActivity.allAdsUrl);
			connection = (HttpURLConnection) url.openConnection();
			in = new BufferedInputStream(connection.getInputStream());
			buff = new BufferedReader(new InputStreamReader(in));
			while((data = buff.readLine()) != null)
			{
				sb.append(data);
			}

		}catch(IOException e){
			e.printStackTrace();
			// Text read before the failure is dropped, so a half-read body is never parsed.
			if(sb.length() > 0)
			{
				sb.delete(0, sb.length());
			}
		}finally{
			if(connection != null)
				connection.disconnect();
			if(in != null){
				try{
					in.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			if(buff != null){
				try {
					buff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		jsonData = sb.toString();


		return jsonData;
	}
	/**
	 * Works like fetchAdsFromServer but reads LaunchPage.selectedAppsUrl, the source of the
	 * per-type numbers.
	 */
	private String fetchNumbersFromServer()
	{
		String jsonData = "";
		HttpURLConnection connection = null;
		InputStream in = null;
		BufferedReader buff = null;
		String data = null;
		StringBuilder sb = new StringBuilder();
		try{
			URL url = new URL(LaunchPage.selectedAppsUrl);
			connection = (HttpURLConnection) url.openConnection();
			in = new BufferedInputStream(connection.getInputStream());
			buff = new BufferedReader(new InputStreamReader(in));
			while((data = buff.readLine()) != null)
			{
				sb.append(data);
			}

		}catch(IOException e){
			e.printStackTrace();
			if(sb.length() > 0)
			{
				sb.delete(0, sb.length());
			}
		}finally{
			if(connection != null)
				connection.disconnect();
			if(in != null){
				try{
					in.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			if(buff != null){
				try {
					buff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		jsonData = sb.toString();

		return jsonData;
	}
	
	/**
	 * Returns the version of the first item whose icon link equals iconName, searching exit, then
	 * main, then share; 0 when none matches, which updateAd treats as no known version. Within
	 * this class it is called only with the snapshot lists.
	 */
	public int findVersion(String iconName,ArrayList<AdItem> exitAds,ArrayList<AdItem> mainAds,ArrayList<AdItem> shareAds)
	{
		int version = 0;
		for(int i =0;i<exitAds.size();i++)
		{
			AdItem item = exitAds.get(i);
			System.out.println("AAAA  exit name="+item.getIconLink());
			System.out.println("AAAA  exit version="+item.getVersion());
			if(iconName.equals(item.getIconLink()))
			{
				return item.getVersion();
			}
		}
		
		for(int i =0;i<mainAds.size();i++)
		{
			AdItem item = mainAds.get(i);
			System.out.println("AAAA  main name="+item.getIconLink());
			System.out.println("AAAA  main version="+item.getVersion());
			if(iconName.equals(item.getIconLink()))
			{
				return item.getVersion();
			}
		}
		
		for(int i =0;i<shareAds.size();i++)
		{
			AdItem item = shareAds.get(i);
			System.out.println("AAAA  share name="+item.getIconLink());
			System.out.println("AAAA  share version="+item.getVersion());
			if(iconName.equals(item.getIconLink()))
			{
				return item.getVersion();
			}
		}
		
		return version;
	}
	
	/**
	 * Returns the whole catalogue file as one string with line breaks removed, or an empty string
	 * when the file is missing or a read fails.
	 */
	public String readAllAdsFile()
	{
		StringBuilder sb = new StringBuilder();
		File file = new File(allAdsFilePath);
		if (file.exists())
		{
	        BufferedReader br = null;
			try
			{
				br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) 
				{
		           sb.append(line);
				}
		    } 
			catch (IOException e) 
			{
				e.printStackTrace();
				if(sb.length() > 0)
				{
					sb.delete(0, sb.length());
				}
		    }
			finally
			{
				if(br != null)
				{
					try
					{
						br.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
						
					}
				}
			}
		 }
		
		return sb.toString();
	
		
		
	}
	
	/**
	 * Type 0 reads the exit file, 1 the main file and 2 the share file; any other type has no file
	 * and gives an empty string.
	 */
	public String readAdsFile(int adType)
	{
		StringBuilder sb = new StringBuilder();
		File file = null;
		if (adType == 0)
		{
			file = new File(exitAdsFilePath);
		}
		else if(adType == 1)
		{
			file = new File(mainAdsFilePath);
		}
		else if (adType == 2)
		{
			file = new File(shareAdsFilePath);
		}
		
		if (file != null && file.exists())
		{
	        BufferedReader br = null;
			try
			{
				br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) 
				{
		           sb.append(line);
				}
		    } 
			catch (IOException e) 
			{
				e.printStackTrace();
				if(sb.length() > 0)
				{
					sb.delete(0, sb.length());
				}
		    }
			finally
			{
				if(br != null)
				{
					try
					{
						br.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
						
					}
				}
			}
		 }
		
		return sb.toString();
	
		
		
	}
	
	public boolean isImageCached(String imageName)
	{
	  // appsDirPath already ends in a slash, so this path has a doubled separator, which
	  // java.io.File collapses when it normalises the path.
	  String path=appsDirPath+"/"+imageName;
	  File file=new File(path);
	  if(file.exists())
	  {
	    return true;
	  }
	  else
	  {
	    return false;
	  }
	}
	/**
	 * Reads the numbers file the same way readAllAdsFile reads the catalogue, returning an empty
	 * string when it is missing or unreadable.
	 */
	public String readNumbersFile()
	{
		StringBuilder sb = new StringBuilder();
		File file = new File(numbersFilePath);
		if (file.exists())
		{
	        BufferedReader br = null;
			try
			{
				br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) 
				{
		           sb.append(line);
				}
		    } 
			catch (IOException e) 
			{
				e.printStackTrace();
				if(sb.length() > 0)
				{
					sb.delete(0, sb.length());
				}
		    }
			finally
			{
				if(br != null)
				{
					try
					{
						br.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
						
					}
				}
			}
		 }
		
		return sb.toString();
	
		
	}
	/**
	 * Maps type 0, 1 and 2 to the exit, main and share callbacks; other values call nothing. It
	 * runs on the thread that called the save method, here the sync thread.
	 */
	private void notifyListener(AdListener pListener,int adType)
	{
		if(adType == 0)
		{
			pListener.onExitAdsUpdated();
		}
		else if(adType == 1)
		{
			pListener.onMainAdsUpdated();
		}
		else if(adType == 2)
		{
			pListener.onShareAdsUpdated();
		}
	}
	/**
	 * Writes the catalogue as {"version":{"number":N},"all_ads":[...]} on a new thread that is
	 * started but not joined, so syncAds goes on before the file exists. Icon links are written
	 * with their extension and without a local path; a null or empty list writes nothing and keeps
	 * the old file.
	 */
	private void saveAllAds(final int versionNumber,final ArrayList<AdItem> allAdsArray)
	{
		if (allAdsArray != null && allAdsArray.size() >0)
		{
			Thread t = new Thread(new Runnable()
			{
				
				@Override
				public void run() 
				{
					try
					{
						JSONObject mainRoot = new JSONObject();
						JSONArray allAdsJsonArray = new JSONArray();
						for(int i =0;i<allAdsArray.size();i++)
						{
							AdItem item = allAdsArray.get(i);
							JSONObject adItem = new JSONObject();
							adItem.put(appNameKey, item.getAppName());
							adItem.put(iconLinkKey, item.getIconLink());
							adItem.put(playStoreLinkKey, item.getPlayStoreLink());
							adItem.put(versionKey,item.getVersion());
							
							allAdsJsonArray.put(i, adItem);
						}
						JSONObject version = new JSONObject();
						version.put("number", versionNumber);
						mainRoot.put("version", version);
						mainRoot.put("all_ads", allAdsJsonArray);
						String adsData = mainRoot.toString();
					    FileOutputStream stream = null;
					    System.out.println("AAAA alldata="+adsData);
						if(adsData != null)
						{
							try
							{
								File file = new File(allAdsFilePath);
					            // mkdirs creates the .PromoData folder on first use; the old file
					            // is deleted and the new text written in full.
					            file.getParentFile().mkdirs();
					            if (file.exists()) 
					            {
					                file.delete();
					            }
					            stream = new FileOutputStream(file);
								// getBytes uses the platform default charset, the same one
								// FileReader uses when readAllAdsFile reads the file back.
								stream.write(adsData.getBytes());
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							finally
							{
								if(stream != null) 
								{
								    try 
								    {
								        stream.close();
								    } catch (IOException e) 
								    {
								        e.printStackTrace();
								    }
								}
							}
						}
						
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					
					
				}
			});
			t.start();
		}
		
	}
	
	/**
	 * Writes the exit list as {"exit_ads":[...]}, each entry holding name, icon link, store link,
	 * local path and version, the layout parseAdsByType reads back for type 0. The writer thread
	 * is started and joined at once, so the file is complete before the finally block runs.
	 */
	private void saveExitAds(final ArrayList<AdItem> exitAdsArray)
	{
		try{
		if (exitAdsArray != null && exitAdsArray.size() >0)
		{
			Thread t = new Thread(new Runnable()
			{
				
				@Override
				public void run() 
				{
					try
					{
						JSONObject exitRoot = new JSONObject();
						JSONArray exitAdsJsonArray = new JSONArray();
						for(int i =0;i<exitAdsArray.size();i++)
						{
							AdItem item = exitAdsArray.get(i);
							JSONObject adItem = new JSONObject();
							adItem.put(appNameKey, item.getAppName());
							adItem.put(iconLinkKey, item.getIconLink());
							adItem.put(playStoreLinkKey, item.getPlayStoreLink());
							adItem.put(localPathKey, item.getLocalPath());
							adItem.put(versionKey, item.getVersion());
							exitAdsJsonArray.put(i, adItem);
						}
						
						exitRoot.put("exit_ads", exitAdsJsonArray);
						String exitData = exitRoot.toString();
					    FileOutputStream stream = null;
					    System.out.println("AAAA selected exit ads data="+exitData);
						if(exitData != null)
						{
							try
							{
								File file = new File(exitAdsFilePath);
					            file.getParentFile().mkdirs();
					            if (file.exists()) 
					            {
					                file.delete();
					            }
					            stream = new FileOutputStream(file);
								stream.write(exitData.getBytes());
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							finally
							{
								if(stream != null) 
								{
								    try 
								    {
								        stream.close();
								    } catch (IOException e) 
								    {
								        e.printStackTrace();
								    }
								}
							}
						}
						
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					
					
				}
			});
			t.start();
			// join makes the write finish before the listener is told; an interruption lands in
			// the catch below and the listener is still called.
			t.join();
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			System.out.println("AAAA Exit Thread Finally");
			// This runs on the sync thread once the writer thread has finished. It also fires
			// when the list is empty and nothing is written.
			notifyListener(listener, 0);
		}
	}
	
	/**
	 * Same layout and join as saveExitAds under the key main_ads; the main callback fires in
	 * finally even when the list is empty or the write failed.
	 */
	private void saveMainAds(final ArrayList<AdItem> mainAdsArray)
	{
		try{
		if (mainAdsArray != null && mainAdsArray.size() >0)
		{
			Thread t = new Thread(new Runnable()
			{
				
				@Override
				public void run() 
				{
					try
					{
						JSONObject mainRoot = new JSONObject();
						JSONArray mainAdsJsonArray = new JSONArray();
						for(int i =0;i<mainAdsArray.size();i++)
						{
							AdItem item = mainAdsArray.get(i);
							JSONObject adItem = new JSONObject();
							adItem.put(appNameKey, item.getAppName());
							adItem.put(iconLinkKey, item.getIconLink());
							adItem.put(playStoreLinkKey, item.getPlayStoreLink());
							adItem.put(localPathKey, item.getLocalPath());
							adItem.put(versionKey, item.getVersion());
							mainAdsJsonArray.put(i, adItem);
						}
						mainRoot.put("main_ads", mainAdsJsonArray);
						String mainData = mainRoot.toString();
					    FileOutputStream stream = null;
					    System.out.println("AAAA selected Main ads data="+mainData);
						if(mainData != null)
						{
							try
							{
								File file = new File(mainAdsFilePath);
					            file.getParentFile().mkdirs();
					            if (file.exists()) 
					            {
					                file.delete();
					            }
					            stream = new FileOutputStream(file);
								stream.write(mainData.getBytes());
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							finally
							{
								if(stream != null) 
								{
								    try 
								    {
								        stream.close();
								    } catch (IOException e) 
								    {
								        e.printStackTrace();
								    }
								}
							}
						}
						
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					
					
				}
			});
			t.start();
			// Blocks the sync thread until the main file is written, so the share and exit steps
			// and the main callback follow a finished write.
			t.join();
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			System.out.println("AAAA Main Thread Finally");
			notifyListener(listener, 1);
		}
	}
	
	/**
	 * Same layout and join as saveExitAds under the key share_ads; the share callback fires in
	 * finally in every case.
	 */
	private void saveShareAds(final ArrayList<AdItem> shareAdsArray)
	{
		try{
		if (shareAdsArray != null && shareAdsArray.size() >0)
		{
			Thread t = new Thread(new Runnable()
			{
				
				@Override
				public void run() 
				{
					try
					{
						JSONObject shareRoot = new JSONObject();
						JSONArray shareAdsJsonArray = new JSONArray();
						for(int i =0;i<shareAdsArray.size();i++)
						{
							AdItem item = shareAdsArray.get(i);
							JSONObject adItem = new JSONObject();
							adItem.put(appNameKey, item.getAppName());
							adItem.put(iconLinkKey, item.getIconLink());
							adItem.put(playStoreLinkKey, item.getPlayStoreLink());
							adItem.put(localPathKey,item.getLocalPath());
							adItem.put(versionKey,item.getVersion());
							shareAdsJsonArray.put(i, adItem);
						}
						
						shareRoot.put("share_ads", shareAdsJsonArray);
						String shareData = shareRoot.toString();
					    FileOutputStream stream = null;
					    System.out.println("AAAA selected share ads data="+shareData);
						if(shareData != null)
						{
							try
							{
								File file = new File(shareAdsFilePath);
					            file.getParentFile().mkdirs();
					            if (file.exists()) 
					            {
					                file.delete();
					            }
					            stream = new FileOutputStream(file);
								stream.write(shareData.getBytes());
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							finally
							{
								if(stream != null) 
								{
								    try 
								    {
								        stream.close();
								    } catch (IOException e) 
								    {
								        e.printStackTrace();
								    }
								}
							}
						}
						
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					
					
				}
			});
			t.start();
			t.join();
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			System.out.println("AAAA Share Thread Finally");
			notifyListener(listener, 2);
		}
	}
	
	/**
	 * Writes the three numbers strings as
	 * {"exit_ads":{"app_numbers":...},"main_ads":{...},"share_ads":{...}}, the layout parseNumbers
	 * reads back on the next sync. The thread is started without a join, so it may finish after
	 * the sync thread has ended. Returns at once when any of the three sets is null.
	 */
	private void saveNumbersFile(final AdNumbers serverExitNumbers,final AdNumbers serverMainNumbers,final AdNumbers serverShareNumbers)
	{
		if (serverExitNumbers == null || serverMainNumbers == null || serverShareNumbers == null)
		{
			return;
		}
		Thread t = new Thread(new Runnable()
		{
			
			@Override
			public void run() 
			{
				try
				{
					JSONObject mainRoot = new JSONObject();
					JSONObject exitItem = new JSONObject();
					exitItem.put(numbersKey, serverExitNumbers.getNumbers());
					JSONObject mainItem = new JSONObject();
					mainItem.put(numbersKey, serverMainNumbers.getNumbers());
					JSONObject shareItem = new JSONObject();
					shareItem.put(numbersKey,serverShareNumbers.getNumbers() );
					
					mainRoot.put("exit_ads", exitItem);
					mainRoot.put("main_ads", mainItem);
					mainRoot.put("share_ads", shareItem);
					String numbersData = mainRoot.toString();
				    FileOutputStream stream = null;
				    System.out.println("AAAA numbers data="+numbersData);
					if(numbersData != null)
					{
						try
						{
							File file = new File(numbersFilePath);
				            file.getParentFile().mkdirs();
				            if (file.exists()) 
				            {
				                file.delete();
				            }
				            stream = new FileOutputStream(file);
							stream.write(numbersData.getBytes());
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							if(stream != null) 
							{
							    try 
							    {
							        stream.close();
							    } catch (IOException e) 
							    {
							        e.printStackTrace();
							    }
							}
						}
					}
					
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				
				
			}
			});
		t.start();
	}
	
	/**
	 * Same section keys and the same fallback as parseNumbers, applied to the text fetched from
	 * the server.
	 */
	private AdNumbers parseNumbersText(String jsonData,int fileType)
	{
		if(fileType == 0)
		{
			AdNumbers exitNumbers = new AdNumbers();
			try
			{
				JSONObject root = new JSONObject(jsonData);
				if(root != JSONObject.NULL)
				{
					JSONObject exitAds = root.getJSONObject("exit_ads");
					if(exitAds != JSONObject.NULL)
					{
						exitNumbers.setNumbers(exitAds.getString(numbersKey));
					}
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			return exitNumbers;
		}
		else if(fileType == 1)
		{
			AdNumbers mainNumbers = new AdNumbers();
			
			try
			{
				JSONObject root = new JSONObject(jsonData);
				if(root != JSONObject.NULL)
				{
					JSONObject mainAds = root.getJSONObject("main_ads");
					if(mainAds != JSONObject.NULL)
					{
						mainNumbers.setNumbers(mainAds.getString(numbersKey));
					}
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			
			
			return mainNumbers;
		}
		else
		{
			AdNumbers  shareNumbers = new AdNumbers();
			try
			{
				JSONObject root = new JSONObject(jsonData);
				if(root != JSONObject.NULL)
				{
					JSONObject shareAds = root.getJSONObject("share_ads");
					if(shareAds != JSONObject.NULL)
					{
						shareNumbers.setNumbers(shareAds.getString(numbersKey));
					}
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			
			
			return shareNumbers;
		}
	}
	/**
	 * Returns null when offline, on an I/O error, or when BitmapFactory cannot decode the response
	 * body; none of these cases reaches the caller as an exception.
	 */
	private Bitmap downloadBitmap(String url,Context context) {
		System.out.println("AAAA  download="+url);
	    if (isNetworkAvailable(context)) {
	    	HttpURLConnection urlConnection = null;
	    	InputStream in = null;
	    	Bitmap bmp = null;
	    	
	        try {
	            URL imageUrl = new URL(url);
	            urlConnection = (HttpURLConnection) imageUrl.openConnection();
	            in = urlConnection.getInputStream();
	            bmp = BitmapFactory.decodeStream(in);

	        } 
	        catch(IOException e)
        	{
        		e.printStackTrace();
        	}
	        finally {
	        	if (urlConnection != null) 
	        	{
	        		try {
						urlConnection.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					} 
	        	}
	        	if(in != null)
	        	{
	        		try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	        	}
	        }
	        
	        return bmp;
	    }
	    else
	    {
	    	return null;
	    }
	    
	}
	
	/**
	 * Writes the bitmap to appsDirPath plus fileName and returns its absolute path; returns an
	 * empty string for a null bitmap and null if writing throws. The bytes are always PNG, even
	 * when the name ends in .webp, and any existing file of that name is deleted first.
	 */
	private String saveBitmap(Bitmap bmp,String fileName,Context context)
	{
		if (bmp == null)
		{
			return "";
		}
		
		FileOutputStream stream = null;
		File file;
		String filePath = "";
		try
		{
			file = new File(appsDirPath+fileName);
			file.getParentFile().mkdirs();
			if (file.exists()) 
            {
                file.delete();
            }
			stream = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			filePath = file.getAbsolutePath();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if(stream != null) 
			{
			    try 
			    {
			        stream.close();
			    } catch (IOException e) 
			    {
			        e.printStackTrace();
			    }
			}
		}
		return filePath;
	}
	/**
	 * Builds catalogue items from the all_ads array. "fromServer" appends imageExtension to each
	 * icon link and any other value keeps links as stored. A JSON error stops parsing but returns
	 * the items read before it, so a bad entry drops itself and every entry after it.
	 */
	private  ArrayList<AdItem> parseAllAds(String json,String from)
	{
		ArrayList<AdItem> allAds = new ArrayList<AdItem>();
	
		try
		{
			JSONObject root = new JSONObject(json);
			if(root != JSONObject.NULL)
			{
				JSONArray allAdsArray = root.getJSONArray("all_ads");
				if(allAdsArray != null && allAdsArray.length() >0)
				{
					for(int i = 0;i<allAdsArray.length();i++)
					{
						JSONObject adItem = allAdsArray.getJSONObject(i);
						if(adItem != JSONObject.NULL)
						{
							AdItem item = new AdItem();
							item.setAppName(adItem.getString(appNameKey));
							String iconLink = "";
							if(from.equalsIgnoreCase("fromServer"))
							{
								iconLink = adItem.getString(iconLinkKey)+imageExtension;
							}
							else
							{
								iconLink = adItem.getString(iconLinkKey);
							}
							item.setIconLink(iconLink);
							
							item.setPlayStoreLink(adItem.getString(playStoreLinkKey));
							item.setVersion(adItem.getInt(versionKey));
							allAds.add(item);
						}
					}
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return allAds;
	}

	/**
	 * Reads a saved typed list from exit_ads, main_ads or share_ads for type 0, 1 or any other
	 * value. A missing local path is caught per entry and the item is kept, while a missing name,
	 * icon link, store link or version ends parsing with the items read so far.
	 */
	public  ArrayList<AdItem> parseAdsByType(String json,int adType)
	{
		if(adType == 0)
		{
			ArrayList<AdItem> ads = new ArrayList<AdItem>();
			try
			{
				JSONObject root = new JSONObject(json);
				if(root != JSONObject.NULL)
				{
					JSONArray adsArray = root.getJSONArray("exit_ads");
					if(adsArray != null && adsArray.length() >0)
					{
						for(int i = 0;i<adsArray.length();i++)
						{
							JSONObject adItem = adsArray.getJSONObject(i);
							if(adItem != JSONObject.NULL)
							{
								AdItem item = new AdItem();
								item.setAppName(adItem.getString(appNameKey));
								String iconLink = adItem.getString(iconLinkKey);
							
								item.setIconLink(iconLink);
								try
								{
									String path = adItem.getString(localPathKey);
									if(path != null)
									{
										item.setLocalPath(path);
									}
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
								item.setPlayStoreLink(adItem.getString(playStoreLinkKey));
								item.setVersion(adItem.getInt(versionKey));
								ads.add(item);
							}
						}
					}
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			return ads;
		}
		else if(adType == 1)
		{
			ArrayList<AdItem> ads = new ArrayList<AdItem>();
			try
			{
				JSONObject root = new JSONObject(json);
				if(root != JSONObject.NULL)
				{
					JSONArray adsArray = root.getJSONArray("main_ads");
					if(adsArray != null && adsArray.length() >0)
					{
						for(int i = 0;i<adsArray.length();i++)
						{
							JSONObject adItem = adsArray.getJSONObject(i);
							if(adItem != JSONObject.NULL)
							{
								AdItem item = new AdItem();
								item.setAppName(adItem.getString(appNameKey));
								String iconLink = adItem.getString(iconLinkKey);
							
								item.setIconLink(iconLink);
								try
								{
									String path = adItem.getString(localPathKey);
									if(path != null)
									{
										item.setLocalPath(path);
									}
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
								item.setPlayStoreLink(adItem.getString(playStoreLinkKey));
								item.setVersion(adItem.getInt(versionKey));
								ads.add(item);
							}
						}
					}
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			return ads;
		}
		else 
		{
			ArrayList<AdItem> ads = new ArrayList<AdItem>();
			try
			{
				JSONObject root = new JSONObject(json);
				if(root != JSONObject.NULL)
				{
					JSONArray adsArray = root.getJSONArray("share_ads");
					if(adsArray != null && adsArray.length() >0)
					{
						for(int i = 0;i<adsArray.length();i++)
						{
							JSONObject adItem = adsArray.getJSONObject(i);
							if(adItem != JSONObject.NULL)
							{
								AdItem item = new AdItem();
								item.setAppName(adItem.getString(appNameKey));
								String iconLink = adItem.getString(iconLinkKey);
							
								item.setIconLink(iconLink);
								try
								{
									String path = adItem.getString(localPathKey);
									if(path != null)
									{
										item.setLocalPath(path);
									}
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
								item.setPlayStoreLink(adItem.getString(playStoreLinkKey));
								item.setVersion(adItem.getInt(versionKey));
								ads.add(item);
							}
						}
					}
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			return ads;
		}
		
		
		
	}
	
	
	/**
	 * Entry point once the thread is started; any exception from the sync is caught here, so it
	 * never reaches the thread's uncaught-exception handler.
	 */
	@Override
	public void run() {
		try
		{
			syncAds(context); 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
