/*
 * Turns a UTF-8 XML document into domain objects with a pull parser. getInformation walks the tags
 * once. A container tag (Icons, Images, Pictures, Ads, Individuals, Navigations, Recommends)
 * starts a new list, an item tag starts a new object, and child tags fill that object from their
 * text. The item's end tag adds it to its list, and the container's end tag puts the finished list
 * into the result map. Search and AutoForward are single objects, and getQudao reads only the
 * staff and channel values. Parse errors propagate to the caller.
 */
package brimelin.ml.utils;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import brimelin.ml.domain.Ad;
import brimelin.ml.domain.AutoForward;
import brimelin.ml.domain.Icon;
import brimelin.ml.domain.Image;
import brimelin.ml.domain.Individual;
import brimelin.ml.domain.Navigation;
import brimelin.ml.domain.Picture;
import brimelin.ml.domain.Recommend;
import brimelin.ml.domain.Search;

public class PullPaserUtill {

	/**
	 * Map keys are "icons", "images", "pictures", "ads", "individuals", "navigations",
	 * "recommends", "search" and "autoForward". A section absent from the document has no key, and
	 * a container that appears twice replaces the first list. Example:
	 * <Icons><Icon><Text>a</Text></Icon></Icons> gives "icons" mapped to one Icon with text "a".
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	public static HashMap getInformation(InputStream inputStream)
			throws Exception {

		HashMap mMap = new HashMap();

		AutoForward autoForward = null;

		Search search = null;

		// The item variables are the parse state. Child setters run only while their item is
		// non-null, that is between the item's start and end tags, so a Text tag outside an Icon
		// is ignored.
		List<Icon> icons = null;
		Icon icon = null;

		List<Image> images = null;
		Image image = null;

		List<Picture> pictures = null;
		Picture picture = null;

		List<Individual> individuals = null;
		Individual individual = null;

		List<Navigation> navigations = null;
		Navigation navigation = null;

		List<Recommend> recommends = null;
		Recommend recommend = null;

		List<Ad> ads = null;
		Ad ad = null;

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(inputStream, "UTF-8"); // 设置输入流 并指明编码方式

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			// Every name check runs without else. After nextText the parser sits on the same
			// child's end tag, whose getName is that same name, so the remaining checks in this
			// pass match nothing else.
			case XmlPullParser.START_TAG:

				// 开始检测icons 并且创建一个集合
				if ("Icons".equals(parser.getName()))
					icons = new ArrayList<Icon>();

				if ("Icon".equals(parser.getName()))
					icon = new Icon();

				// nextText leaves the parser on the child's end tag, and the loop's next() steps
				// past it, so child end tags never reach the END_TAG case. A child with nested
				// elements makes nextText throw.
				if (icon != null) {
					if ("Text".equals(parser.getName()))
						icon.setText(parser.nextText());

					if ("IconUrl".equals(parser.getName()))
						icon.setIconUrl(parser.nextText());

					if ("IconPath".equals(parser.getName()))
						icon.setIconPath(parser.nextText());

					if ("Icon_NextUrl".equals(parser.getName())) {
						icon.setIcon_nextUrl(parser.nextText());
					}

					if ("IconReport".equals(parser.getName())) {
						icon.setIconReport(parser.nextText());
					}
				}

				if ("Images".equals(parser.getName())) {
					images = new ArrayList<Image>();
				}
				if ("Image".equals(parser.getName())) {
					image = new Image();
				}
				if (image != null) {
					if ("ImageUrl".equals(parser.getName()))
						image.setImageUrl(parser.nextText());
					if ("ImagePath".equals(parser.getName()))
						image.setImagePath(parser.nextText());
					if ("Image_NextUrl".equals(parser.getName()))
						image.setImage_nextUrl(parser.nextText());
					if ("SpreadReport".equals(parser.getName()))
						image.setSpreadReport(parser.nextText());

					if ("Image_LinkStauts".equals(parser.getName()))
						image.setImage_linkStauts(parser.nextText());

					if ("Image_FileName".equals(parser.getName()))
						image.setImage_fileName(parser.nextText());

				}

				if ("Pictures".equals(parser.getName())) {
					pictures = new ArrayList<Picture>();
				}
				if ("Picture".equals(parser.getName())) {
					picture = new Picture();
				}
				if (picture != null) {
					if ("PicturesUrl".equals(parser.getName()))
						picture.setPictureUrl(parser.nextText());
					if ("PicturePath".equals(parser.getName()))
						picture.setPicturePath(parser.nextText());
					if ("Picture_NextUrl".equals(parser.getName()))
						picture.setPicture_nextUrl(parser.nextText());
					if ("AdReport".equals(parser.getName()))
						picture.setAdReport(parser.nextText());

					if ("Picture_LinkStauts".equals(parser.getName()))
						picture.setPicture_linkStauts(parser.nextText());

					if ("Picture_FileName".equals(parser.getName()))
						picture.setPicture_fileName(parser.nextText());
				}

				if ("Ads".equals(parser.getName())) {
					ads = new ArrayList<Ad>();
				}
				if ("Ad".equals(parser.getName())) {
					ad = new Ad();
				}
				if (ad != null) {
					if ("AdUrl".equals(parser.getName()))
						ad.setAdUrl(parser.nextText());
					if ("AdPath".equals(parser.getName()))
						ad.setAdPath(parser.nextText());
					if ("Ad_NextUrl".equals(parser.getName()))
						ad.setAd_nextUrl(parser.nextText());
					if ("Ad_Report".equals(parser.getName()))
						ad.setAd_Report(parser.nextText());
				}

				if ("Search".equals(parser.getName())) {
					search = new Search();
				}

				// SearchState goes through Integer.parseInt, so empty or non-numeric text throws
				// NumberFormatException out of the method.
				if (search != null) {
					if ("SearchState".equals(parser.getName()))
						search.setSearchState(Integer.parseInt(parser
								.nextText()));
					if ("SearchUrl".equals(parser.getName()))
						search.setSearchUrl(parser.nextText());
				}
				if ("AutoForward".equals(parser.getName())) {
					autoForward = new AutoForward();
					autoForward.setAutoForward(parser.nextText());
					// nextText 停在结束标签上，循环的 next() 会越过它，所以在此放入结果
					mMap.put("autoForward", autoForward);
				}

				if ("Individuals".equals(parser.getName())) {
					individuals = new ArrayList<Individual>();
				}
				if ("Individual".equals(parser.getName())) {
					individual = new Individual();
				}
				if (individual != null) {
					if ("Individual_Name".equals(parser.getName()))
						individual.setName(parser.nextText());
					if ("Individual_NextUrl".equals(parser.getName()))
						individual.setUrl(parser.nextText());
					if ("Individual_LinkStauts".equals(parser.getName()))
						individual.setLinkStauts(parser.nextText());
					if ("Individual_FileName".equals(parser.getName()))
						individual.setFileName(parser.nextText());
				}

				if ("Navigations".equals(parser.getName())) {
					navigations = new ArrayList<Navigation>();
				}
				if ("Navigation".equals(parser.getName())) {
					navigation = new Navigation();
				}
				if (navigation != null) {
					if ("Navigation_Name".equals(parser.getName()))
						navigation.setName(parser.nextText());
					if ("Navigation_NextUrl".equals(parser.getName()))
						navigation.setUrl(parser.nextText());
					if ("Navigation_LinkStauts".equals(parser.getName()))
						navigation.setLinkStauts(parser.nextText());
					if ("Navigation_FileName".equals(parser.getName()))
						navigation.setFileName(parser.nextText());
				}

				if ("Recommends".equals(parser.getName())) {
					recommends = new ArrayList<Recommend>();
				}
				if ("Recommend".equals(parser.getName())) {
					recommend = new Recommend();
				}
				if (recommend != null) {
					if ("Recommend_Name".equals(parser.getName()))
						recommend.setName(parser.nextText());
					if ("Recommend_NextUrl".equals(parser.getName()))
						recommend.setUrl(parser.nextText());
					if ("Recommend_LinkStauts".equals(parser.getName()))
						recommend.setLinkStauts(parser.nextText());
					if ("Recommend_FileName".equals(parser.getName()))
						recommend.setFileName(parser.nextText());
				}

				break;
			// Item end tags assume their container's start tag came first. An item outside its
			// container finds the list null, and add throws NullPointerException. Resetting each
			// item to null stops later child tags from being applied to it.
			case XmlPullParser.END_TAG:
				if ("Icons".equals(parser.getName())) {
					mMap.put("icons", icons);
					icons = null;
				}
				if ("Icon".equals(parser.getName())) {
					icons.add(icon);
					icon = null;
				}

				if ("Images".equals(parser.getName())) {
					mMap.put("images", images);
					images = null;
				}
				if ("Image".equals(parser.getName())) {
					images.add(image);
					image = null;
				}

				if ("Pictures".equals(parser.getName())) {
					mMap.put("pictures", pictures);
					pictures = null;
				}
				if ("Picture".equals(parser.getName())) {
					pictures.add(picture);
					picture = null;
				}

				if ("Individuals".equals(parser.getName())) {
					mMap.put("individuals", individuals);
					individuals = null;
				}
				if ("Individual".equals(parser.getName())) {
					individuals.add(individual);
					individual = null;
				}

				if ("Navigations".equals(parser.getName())) {
					mMap.put("navigations", navigations);
					navigations = null;
				}
				if ("Navigation".equals(parser.getName())) {
					navigations.add(navigation);
					navigation = null;
				}

				if ("Recommends".equals(parser.getName())) {
					mMap.put("recommends", recommends);
					recommends = null;
				}
				if ("Recommend".equals(parser.getName())) {
					recommends.add(recommend);
					recommend = null;
				}

				if ("Ads".equals(parser.getName())) {
					mMap.put("ads", ads);
					ads = null;
				}
				if ("Ad".equals(parser.getName())) {
					ads.add(ad);
					ad = null;
				}

				// Search is stored at its end tag, so SearchState and SearchUrl are already set by
				// then.
				if ("Search".equals(parser.getName())) {
					mMap.put("search", search);
					search = null;
				}

				if ("AutoForward".equals(parser.getName())) {
					mMap.put("autoForward", autoForward);
					autoForward = null;
				}

				break;
			}
			// Text and other event types fall through the switch without effect.
			eventType = parser.next();
		}
		return mMap;
	}

	/**
	 * Unlike getInformation, this is an instance method. The map holds "staff" and "channel" only
	 * for elements present in the document, and if one repeats, its last text wins. Example:
	 * <r><staff>7</staff><channel>x</channel></r> gives {staff=7, channel=x}.
	 */
	@SuppressWarnings({"rawtypes","unchecked"})
	public HashMap<String, String> getQudao(InputStream inputStream) throws Exception {

		HashMap<String, String> mMap = new HashMap();

		String staff = null;
		String channel = null;

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(inputStream, "UTF-8"); // 设置输入流 并指明编码方式

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:

				if ("staff".equals(parser.getName())) {
					staff = parser.nextText();
				}
				if ("channel".equals(parser.getName())) {
					channel = parser.nextText();
				}
				// nextText 停在结束标签上，接着按结束标签处理
			case XmlPullParser.END_TAG:
				if ("staff".equals(parser.getName())) {
					mMap.put("staff", staff);
				}
				if ("channel".equals(parser.getName())) {
					mMap.put("channel", channel);
				}

				// Other start tags also fall through to here but match neither name, so nothing is
				// stored for them.
				break;
			}
			eventType = parser.next();
		}
		return mMap;
	}
}
