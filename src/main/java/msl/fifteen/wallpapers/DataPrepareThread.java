/*
 * Builds the rows and header indexes for the promote dialog, using network XML when
 * XmlParser.readXML succeeds and bundled resource arrays otherwise. No thread is started here:
 * MainActivity calls setListData on its own worker thread and afterwards reads list,
 * headerPositions and useNetXml. The method first fills parallel payment and promote arrays. It
 * then picks a random subset of promote entries that excludes this app's own package. When network
 * data is in use it downloads icons, and it ends by writing a header row plus item rows for each
 * of the two sections.
 */
package msl.fifteen.wallpapers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

public class DataPrepareThread{
	/**
	 * Each item map holds "title", "img", "link" and "rank", while header maps hold "title",
	 * "content" and "link" instead.
	 */
	public ArrayList<Map<String, Object>> list = null;
	/**
	 * Indexes into list of the header rows, so a consumer can tell headers from items.
	 */
	public HashSet<Integer> headerPositions = null;
	/**
	 * It is also reset to false when any icon download fails, which makes rows fall back to
	 * resource icon ids.
	 */
	public boolean useNetXml = false; // 是否有网络xml数据
	private Context context = null;
	
	/**
	 * These are parallel arrays indexed by payment entry, and paymentIconUrls is filled only from
	 * network data.
	 */
	String[] paymentIcons = null;
	String[] paymentTitles = null;
	String[] paymentLinks = null;
	String[] paymentRanks = null;
	String[] paymentIconUrls = null;
	/**
	 * This array has one slot per payment entry and is filled only when network data is used.
	 */
	Drawable[] paymentDrawables = null;
	
	String[] promoteIcons = null;
	String[] promoteTitles = null;
	String[] promoteLinks = null;
	String[] promoteRanks = null;
	String[] promoteIconUrls = null;
	/**
	 * Indexed by position in the random pick, so promoteDrawables[i] belongs to entry
	 * randomArr[i], not entry i.
	 */
	Drawable[] promoteDrawables = null;
	
	public DataPrepareThread(Context _context){
		super();
		this.context = _context;
	}
	
	/**
	 * Returns null on any failure, whether from URL parsing, the connection or image decoding, and
	 * callers treat null as the signal to stop using network icons.
	 */
	private Drawable getDrawable(String url, String name) {
		Drawable icon = null;
		try (InputStream is = (InputStream) new URL(url).getContent()) {
			icon = Drawable.createFromStream(is, name);
			return icon;
		} catch (Exception e) {
		}
		return icon;
	}
	
	/**
	 * Fills arr with distinct random indexes in [0, arr_num) whose link is not this app's package
	 * name. The retry loop ends only if there are at least arr.length such indexes, and
	 * setListData sizes arr from that count.
	 */
	private void getRandomArr(int[] arr, String[] promoteLinks, int arr_num){
		// 随机选取N个数
		HashSet<Integer> set = new HashSet<Integer>();
		for(int i=0;i<arr.length;i++){
			// With arr_num 8, the remainder falls in 0..7, and any value already taken or pointing
			// at this app is redrawn.
			int randomI = Math.abs(new Random().nextInt()) % arr_num;
			String myApp = context.getPackageName();
			while(set.contains(randomI) || promoteLinks[randomI].equals(myApp)){
				randomI = Math.abs(new Random().nextInt()) % arr_num;
			}
			set.add(randomI);
			arr[i] = randomI;
		}
	}
		
	/**
	 * Builds list and headerPositions for the promote dialog and always returns true. Data comes
	 * from the network XML when readXML throws nothing, otherwise from the bundled resource arrays.
	 */
	public boolean setListData(){
		try{
			// 获取数据
			// xml解析
			String xmlhttp = context.getString(R.string.downloadurl);
			XmlParser xmlParser = new XmlParser(context);
			// Any exception here, such as no network or bad XML, selects the resource arrays. On
			// success, the entries are copied out of XmlParser's static lists below.
			xmlParser.readXML(xmlhttp);
			useNetXml = true;
		}catch(Exception e){ 
			useNetXml = false; 
		}
		
		if(!useNetXml){
		promoteIcons = context.getResources().getStringArray(R.array.promoteIcon);
		promoteTitles = context.getResources().getStringArray(R.array.promoteTitle);
		promoteLinks = context.getResources().getStringArray(R.array.promoteLink);
		// Resource ranks are ints and are turned into strings so both data sources feed the same
		// "rank" + value drawable lookup.
		promoteRanks = new String[promoteIcons.length];
		int[] intpromoteRanks = context.getResources().getIntArray(R.array.promoteRank);
		for (int i=0; i<intpromoteRanks.length; i++){
			promoteRanks[i] = String.valueOf(intpromoteRanks[i]);
		}
		paymentIcons = context.getResources().getStringArray(R.array.paymentIcon);
		paymentTitles = context.getResources().getStringArray(R.array.paymentTitle);
		paymentLinks = context.getResources().getStringArray(R.array.paymentLink);
		paymentRanks = new String[paymentIcons.length];
		int[] intpaymentRanks = context.getResources().getIntArray(R.array.paymentRank);
		for (int i=0; i<intpaymentRanks.length; i++){
			paymentRanks[i] = String.valueOf(intpaymentRanks[i]);
		}
		}else{
			paymentIcons = new String[XmlParser.paymentIcons.size()];
			XmlParser.paymentIcons.toArray(paymentIcons);
			paymentTitles = new String[XmlParser.paymentTitles.size()];
			XmlParser.paymentTitles.toArray(paymentTitles);	
			paymentLinks = new String[XmlParser.paymentLinks.size()];
			XmlParser.paymentLinks.toArray(paymentLinks);
			paymentRanks = new String[XmlParser.paymentRanks.size()];
			XmlParser.paymentRanks.toArray(paymentRanks);
			paymentIconUrls = new String[XmlParser.paymentIconUrls.size()];
			XmlParser.paymentIconUrls.toArray(paymentIconUrls);
			
			promoteIcons = new String[XmlParser.promoteIcons.size()];
			XmlParser.promoteIcons.toArray(promoteIcons);
			promoteTitles = new String[XmlParser.promoteTitles.size()];
			XmlParser.promoteTitles.toArray(promoteTitles);	
			promoteLinks = new String[XmlParser.promoteLinks.size()];
			XmlParser.promoteLinks.toArray(promoteLinks);
			promoteRanks = new String[XmlParser.promoteRanks.size()];
			XmlParser.promoteRanks.toArray(promoteRanks);
			promoteIconUrls = new String[XmlParser.promoteIconUrls.size()];
			XmlParser.promoteIconUrls.toArray(promoteIconUrls);
		}
		
		// Caps how many promote entries are shown. For example, 8 icons with a limit of 5 gives 5
		// randomly picked entries. This app's own entry is never shown, so it is not counted.
		int promote_count = Integer.parseInt(context.getResources().getString(R.string.promote_num));
		int payment_num = paymentIcons.length;
		int promote_num = promoteIcons.length;
		// This app's own entry is never picked, so it is taken out of the count before the cap is
		// applied.
		if (Arrays.asList(promoteLinks).contains(context.getPackageName())) promote_num--;
		if (promote_count < promote_num) promote_num = promote_count;
		int[] randomArr = new int[promote_num];
		// randomArr holds entry indexes and is used for every promote array lookup below.
		getRandomArr(randomArr, promoteLinks, promoteLinks.length);
		
		//如果用网络XML，则获取图标
		if(useNetXml){
			paymentDrawables = new Drawable[payment_num];
			for(int i=0; i<payment_num; i++){
				// The loop stops at the first failed download, which leaves later slots null.
				// Because useNetXml is now false, every payment row then uses resource ids.
				paymentDrawables[i] = getDrawable(paymentIconUrls[i], paymentIcons[i]);
				if(paymentDrawables[i] == null){
					useNetXml = false;
					break;
				}
			}
			promoteDrawables = new Drawable[promote_num];
			for(int i=0; i<promote_num; i++){
				promoteDrawables[i] = getDrawable(promoteIconUrls[randomArr[i]], promoteIcons[randomArr[i]]);
				if(promoteDrawables[i] == null){
					useNetXml = false;
					break;
				}
			}
		}
		
		// 初始化
		if(list != null && headerPositions != null){
			// Repeat calls reuse the same list and headerPositions objects, so anything still holding
			// them sees the new contents.
			list.clear();
			headerPositions.clear();
		}else{
			list = new ArrayList<Map<String,Object>>();
			headerPositions = new HashSet<Integer>();
		}
		
		// 设置List数据
		if(payment_num > 0){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", context.getResources().getString(R.string.recommendpay1));
			map.put("content", context.getResources().getString(R.string.recommendpay2)); 
			map.put("link", paymentLinks[0]);
			list.add(map);
			// The paid section's header is at 0.
			headerPositions.add(0);
		}
		for(int i=0;i<payment_num;i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			// getIdentifier returns 0 when no drawable has that name.
			int resourceIcon = context.getResources().getIdentifier(paymentIcons[i], "drawable", context.getPackageName());
			// A rank of "4" looks up a drawable named rank4.
			int resourceStar = context.getResources().getIdentifier("rank" + paymentRanks[i], "drawable", context.getPackageName());
			map.put("title", paymentTitles[i]);
			// "img" is either a Drawable or an Integer resource id, so the list consumer has to
			// handle both types.
			if(useNetXml && paymentDrawables!=null && paymentDrawables[i]!=null){
				map.put("img", paymentDrawables[i]);
			}else{
				map.put("img", resourceIcon);
			}        
			map.put("link", paymentLinks[i]);
			map.put("rank", resourceStar);
			list.add(map);
		}
		
		if(promote_num > 0){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", context.getResources().getString(R.string.recommendfree1));
			map.put("content", context.getResources().getString(R.string.recommendfree2)); 
			// The header takes the first promote entry's link, whether or not that entry was among
			// the random picks.
			map.put("link", promoteLinks[0]);
			list.add(map);
			// The free section's header is the row just added, after the paid section if any.
			headerPositions.add(list.size() - 1);
		}
		for(int i=0;i<promote_num;i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			int resourceIcon = context.getResources().getIdentifier(promoteIcons[randomArr[i]], "drawable", context.getPackageName());
			int resourceStar = context.getResources().getIdentifier("rank" + promoteRanks[randomArr[i]], "drawable", context.getPackageName());
			map.put("title", promoteTitles[randomArr[i]]);
			if(useNetXml && promoteDrawables!=null && promoteDrawables[i]!=null){
				map.put("img", promoteDrawables[i]);
			}else{
				map.put("img", resourceIcon);
			}   
			map.put("link", promoteLinks[randomArr[i]]);
			map.put("rank", resourceStar);
			list.add(map);
		}
		return true;
	}
}
