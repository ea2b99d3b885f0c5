/*
 * Looks up example sentences for a word or phrase from two dictionary endpoints, and submits user
 * bug reports and new sentence pairs as form posts. lookup picks a language code, using checkAscii
 * to test whether the word is made only of syllables in DS_ASCII. It then tries the endpoints in
 * order and parses the first non-empty JSON sentence list into Sentence objects. The two submit
 * methods fill a HashMap of form fields and send it through Transporter.post, returning the raw
 * response body. All methods are static and share no mutable state.
 */
package vn.garroto.android.network;

import android.util.Log;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.garroto.android.R;
import vn.garroto.android.base.GarroToException;
import vn.garroto.android.common.ELang;
import vn.garroto.android.model.Sentence;
import vn.garroto.android.util.Utils;

public class GarroToAPI {
	/**
	 * Query for word in dictionary server
	 */
	public static ArrayList<Sentence> lookup(String word) throws Throwable{
		// lang is derived from the word's content through Utils, and it supplies the code only
		// when checkAscii returns false.
		ELang lang = Utils.getLanguageOfString(word);
		String code;
		// The syllable check wins over the detected language. For "xin chao" both parts match
		// DS_ASCII entries, so code becomes "vi_ascii" whatever getLanguageOfString returned.
		if(GarroToAPI.checkAscii(word)){
			code = "vi_ascii";
		}else{
			// lang.getCode() is a string resource id resolved through the app context, so
			// Utils.getContext() must return a usable context before lookup runs.
			code = Utils.getContext().getString(lang.getCode());	
		}

		/*
		 * The word is percent-encoded as one path segment, a space as %20.
		 */
		String encodedWord = URLEncoder.encode(word, "UTF-8").replace("+", "%20");

		// Both URLs share the path layout word/code/JSON_NO_CALLBACK and differ only in host. The
		// second is contacted only when the first throws or returns an empty list. URLEncoder
		// turns a space into "+" and a literal "+" into "%2B", so the replace above only rewrites
		// spaces: "xin chao" becomes "xin%20chao".
		String []endPointUrls = new String []{ "http://api.dictionary.example/YOUR_API_KEY/" + encodedWord + "/" + code + "/JSON_NO_CALLBACK", 
						        "http://mirror.dictionary.example/YOUR_API_KEY/" + encodedWord + "/" + code + "/JSON_NO_CALLBACK"};
		
		// The list is shared by both attempts and cleared on failure, so it holds sentences from
		// one endpoint at most.
		ArrayList<Sentence> result = new ArrayList<Sentence>();
		for(int i = 0; i < endPointUrls.length; i++) {
			try {
				JSONObject json = Utils.getJSONfromRequest(new URL(endPointUrls[i]));
				JSONArray jarray = json.getJSONArray("sentences");
				// An empty "sentences" array is not treated as an error. No break happens, so the
				// loop falls through to the next endpoint, and after the last one the method
				// returns an empty list.
				if(jarray.length() != 0){
					for(int j = 0; j < jarray.length(); j++){
						Sentence sentence = new Sentence();
						// Each item must hold "_id" and a "fields" object with string "en" and
						// "vi" values. A missing key throws JSONException, which the catch below
						// turns into a move to the next endpoint, dropping the sentences added
						// before the failing item.
						JSONObject fields = jarray.getJSONObject(j).getJSONObject("fields");
						// Replacing "em>" rewrites both tags of an emphasis pair, so
						// "<em>cat</em>" becomes "<b>cat</b>". The Vietnamese text on the next
						// line gets the same treatment.
						sentence.setInEnglish(fields.getString("en").replaceAll("em>", "b>"));
						sentence.setInVietnamese(fields.getString("vi").replaceAll("em>", "b>"));
						sentence.set_id(jarray.getJSONObject(j).getString("_id"));
						result.add(sentence);
					}
					// Stop after the first endpoint that yields at least one sentence, so the
					// mirror is never queried when the first host answers with data.
					break;
				}
			}
			catch (Throwable e) {
				// Any failure inside the loop, whether network, JSON or other, is caught per
				// endpoint and moves on to the next URL. Such failures never escape lookup; when
				// both endpoints fail it returns an empty list.
				System.err.println(e.getMessage());
				// A partial parse from this endpoint is not mixed with the next endpoint's
				// results.
				result.clear();
			}
		}		
			
		// Sentences keep the JSON array order of the endpoint that answered.
		return result;	
	}

	/**
	 * Posts a bug report to the URL_GOOGLE_DOC base, with URL_GOOGLE_DOC_REPORT as the sub path
	 * joined by "/". Returns the raw response body. Any network or HTTP failure surfaces as
	 * GarroToException.
	 */
	public static String submitReportBug(String englishSentence, String vietnameseSentence,
			String bugType, String explanation, String sentenceId) throws GarroToException {
		// The base URL comes from resources. The report path is passed separately to post, which
		// joins the two with "/".
		Transporter transporter = new Transporter(Utils.getStringFromResource(R.string.URL_GOOGLE_DOC));
		HashMap<String, String> params = new HashMap<String, String>();
		// Keys must match the form's input names. bugType goes to a group field and the rest to
		// single-line fields. A null argument makes Transporter.post throw NullPointerException.
		params.put("entry.0.single", englishSentence);
		params.put("entry.1.single", vietnameseSentence);
		params.put("entry.2.group", bugType);
		params.put("entry.3.single", explanation);
		params.put("entry.4.single", sentenceId);
		// These fixed fields go with every report alongside the entries. backupCache is sent with
		// an empty value and encodes as "backupCache=".
		params.put("submit", "Submit");
		params.put("pageNumber", "0");
		params.put("backupCache", "");
		String responseStr = transporter.post(Utils.getStringFromResource(R.string.URL_GOOGLE_DOC_REPORT), params);
		// Logs the whole response body under Transporter's tag before returning it.
		Log.d(Transporter.TAG, responseStr);
		return responseStr;
	}

	/**
	 * Posts a new English/Vietnamese pair with an explanation to the URL_GOOGLE_DOC_ADD_NEW
	 * resource. Unlike submitReportBug, the whole address sits in the base, and the empty sub path
	 * sends the request to that base followed by "/". Returns the raw body, and failures surface
	 * as GarroToException.
	 */
	public static String submitAddNewSentence(String englishSentence, String vietnameseSentence,
			String explanation) throws GarroToException {
		Transporter transporter = new Transporter(Utils.getStringFromResource(R.string.URL_GOOGLE_DOC_ADD_NEW));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("entry.0.single", englishSentence);
		params.put("entry.1.single", vietnameseSentence);
		// Only three entries plus submit are sent here; the pageNumber and backupCache fields of
		// the report form are not included.
		params.put("entry.2.single", explanation);
		params.put("submit", "Submit");
		String responseStr = transporter.post("", params);
		Log.d(Transporter.TAG, responseStr);
		return responseStr;
	}
	
	/**
	 * Holds the syllables that checkAscii accepts. Parts are compared with equalsIgnoreCase
	 * against a linear scan, so the order of entries affects only speed, not the result.
	 */
	static final String[] DS_ASCII = new String[] { "ac", "ach", "ai", "ang", "anh", "ao", "ap", "au", "ay", "ba", "bac",
		"bach", "bai", "bam", "ban", "bang", "banh", "bao", "bap", "bat", "bau", "bay", "ben", "benh", "beo", "bep", "bet", "beu", "bi", "bia",
		"bich", "biem", "bien", "bieng", "biet", "bieu", "bim", "bin", "binh", "bip", "bit", "biu", "bo", "boc", "boi", "bom",
		"bon", "bong", "bop", "bot", "bu", "bua", "buat", "buc", "bui", "bun", "bung", "buoc", "buoi", "buom", "buon",
		"buong", "buot", "buou", "bup", "buu", "ca", "cac", "cach", "cai", "cam", "cang", "canh", "cao", "cap", "cat", "cau", "cay", "cha", "chac", "chai", "cham",
		"chan", "chang", "chanh", "chao", "chap", "chat", "chau", "chay", "che", "chech", "chem", "chen", "chenh", "cheo", "chep",
		"chet", "chi", "chia", "chich", "chiec", "chiem", "chien", "chieng", "chiet", "chieu", "chim", "chin", "chinh", "chit", "chiu",
		"cho", "choa", "choai", "choang", "choc", "choi", "chom", "chon", "chong", "chop", "chot", "chu", "chua", "chuan", "chuc", "chuenh",
		"chui", "chum", "chun", "chung", "chuoc", "chuoi", "chuon", "chuong", "chuot", "chup", "chut", "chuyen", "co", "coc", "coi", "com", "con", "cong", "cop", "cot",
		"cu", "cua", "cuc", "cui", "cum", "cun", "cung", "cuoc", "cuoi", "cuom", "cuon", "cuong", "cuop", "cup", "cut", "cuu", "da", "dac",
		"dai", "dam", "dan", "dang", "danh", "dao", "dap", "dat", "dau", "de", "dem", "den", "denh", "deo", "dep", "det", "deu", "di",
		"dia", "dich", "diec", "diem", "dien", "dieng", "diep", "diet", "dieu", "dinh", "diu", "doa", "doai", "doan", "doanh", "doat",
		"doc", "doi", "dom", "don", "dong", "dop", "dot", "du", "dua", "duc", "duenh", "dui", "dum", "dun", "dung", "duoc", "duoi", "duom",
		"duong", "dut", "duy", "duyen", "duyet", "ec", "ech", "em", "eng", "enh", "eo", "ep", "ga", "gac", "gach",
		"gai", "gam", "gan", "gang", "ganh", "gao", "gap", "gat", "gau", "gay", "ghe", "ghen", "ghenh", "gheo", "ghep", "ghet", "ghi", "ghien",
		"ghim", "gho", "gi", "gia", "giac", "giai", "giam", "gian", "giang", "gianh", "giao", "giap", "giat", "giau", "giay", "gie", "giem",
		"gieng", "gieo", "giep", "giet", "gieu", "gin", "gio", "gioi", "gion", "giong", "giot", "giu", "giua", "giuc", "giui", "giun",
		"giuong", "giup", "giut", "goa", "goc", "goi", "gom", "gon", "gong", "gop", "got", "gra", "gu", "guc", "gui", "guoc", "guom", "guong",
		"ha", "hac", "hach", "hai", "ham", "han", "hang", "hanh", "hao", "hap", "hat", "hau", "hay", "he", "hec",  "hech",
		"hem", "hen", "henh", "heo", "hep", "het", "hi", "hiem", "hien", "hiep",
		"hieu", "him", "hinh", "hip", "hit", "hiu", "ho", "hoa", "hoac", "hoach", "hoai", "hoam", "hoan", "hoang", "hoanh", "hoat", "hoc", "hoe", "hoen", "hoi",
		"hom", "hon", "hong", "hop", "hot", "hu", "hua", "huan", "huc", "hue", "huech", "huenh", "hui", "hum", "hun",
		"hung", "huo", "huong", "huou", "hup", "hut", "huu", "huy", "huych", "huyen", "huyet", "huynh", "huyt", "hy", "ia", "ich", "im", "in", "inh",
		"it", "iu", "ka", "ke", "kech", "kem", "ken", "keng", "kenh", "keo", "kep", "ket", "keu", "kha", "khac", "khach", "khai", "kham", "khan",
		"khang", "khanh", "khao", "khap", "khat", "khau", "khay", "khe", "khen", "khenh", "kheo", "khep", "khet", "kheu",
		"khi", "khia", "khich", "khiem", "khien", "khieng", "khiep", "khieu", "khin", "khinh", "khit", "kho", "khoa", "khoac", "khoai","khoam",
		"khoan", "khoang", "khoanh", "khoat", "khoc", "khoe", "khoen", "khoeo", "khoi", "khom", "khon", "khong", "khop", "khu", "khua", "khuan",
		"khuat", "khuay", "khuc", "khue", "khuech", "khueu", "khum", "khung", "khuo", "khuoc", "khuon", "khuong", "khut", "khuu", "khuy", "khuya",
		"khuyen", "khuyet", "khuynh", "khuyu", "ki", "kia", "kich", "kiem", "kien", "kieng", "kiep", "kiet", "kieu", "kim", "kin", "kinh", "kip", "kiu", "kon",
		"ky", "la", "lac", "lach", "lai", "lam", "lan", "lang", "lanh", "lao", "lap", "lat", "lau", "lay", "le", "lech", "lem",
		"len", "leng", "lenh", "leo", "lep", "let", "leu", "li", "lia", "lich", "liec", "liem", "lien", "lieng", "liep", "liet", "lieu",
		"lim", "linh", "lit", "liu", "lo", "loa", "loac", "loai", "loan", "loang", "loanh", "loat", "loay", "loc", "loe", "loet", "loi",
		"lom", "lon", "lop", "lot", "lu", "lua", "luan", "luat", "luc", "lui",
		"lum", "lun", "lung", "luoc", "luoi", "luom", "luon", "luong", "luot", "lup", "lut", "luu", "luy", "luyen", "luynh", "ly", "ma", "mac",
		"mach", "mai", "mam", "man", "mang", "manh", "mao", "map", "mat", "mau", "may", "me", "mec", "mech", "mem",
		"men", "menh", "meo", "met", "meu", "mi", "mia", "mien", "mieng", "miet", "mieu", "mim", "min", "minh",
		"mit", "mo", "moc", "moi", "mom", "mon", "mong", "mop", "mot", "mu", "mua", "muc", "mui", "mum", "mun",
		"mung", "muoi", "muon", "muong", "muop", "muot", "mup", "mut", "muu", "my", "na", "nac", "nai", "nam", "nan", "nang",
		"nanh", "nao", "nap", "nat", "nau", "nay", "ne", "nem", "nen", "neo", "nep", "net", "neu", "nga", "ngac", "ngach", "ngai", "ngam", "ngan",
		"ngang", "nganh", "ngao", "ngap", "ngat", "ngau", "ngay", "nghe", "nghech", "nghen", "nghenh", "ngheo", "nghet", "ngheu", "nghi",
		"nghia", "nghich", "nghiem", "nghien", "nghieng", "nghiep", "nghiet", "nghieu", "nghin", "nghinh", "ngo", "ngoa", "ngoac", "ngoach", "ngoai",
		"ngoan", "ngoanh", "ngoao", "ngoat", "ngoay", "ngoc", "ngoe", "ngoem", "ngoen", "ngoeo", "ngoi", "ngom",
		"ngon", "ngong", "ngot", "ngu", "ngua", "nguay", "nguc", "nguech", "ngui", "ngun", "ngung", "nguoc", "nguoi", "nguon", "nguong",
		"ngup", "ngut", "nguu", "nguy", "nguyen", "nguyet", "nha", "nhac", "nhai", "nham", "nhan", "nhang", "nhanh",
		"nhao", "nhap", "nhat", "nhau", "nhay", "nhe", "nhech", "nhem", "nhen", "nhenh", "nheo",
		"nheu", "nhi", "nhiec", "nhiem", "nhien", "nhiep", "nhiet", "nhieu", "nhin", "nhip", "nho", "nhoang",
		"nhoay", "nhoc", "nhoe", "nhoen", "nhoi", "nhom", "nhon", "nhong", "nhop",
		"nhot", "nhu", "nhua", "nhuan", "nhuc", "nhue", "nhun", "nhung", "nhuoc", "nhuom", "nhuong", "nhut", "nhuyen", "ni", "nich", "niem", "nien",
		"nieng", "niet", "nieu", "nin", "ninh", "nit", "niu", "noan", "noc", "noi", "nom", "non", "nong", "nop",
		"nu", "nua", "nuc", "nui", "num", "nung", "nuoc", "nuoi", "nuom", "nuong", "nuot", "nuou", "nup", "nut", "oa", "oac", "oai", "oan",
		"oang", "oanh", "oat", "oc", "oe", "oi", "om", "on", "ong", "op", "ot", "pa", "pe", "pha", "phac",
		"phach", "phai", "pham", "phan", "phang", "phanh", "phao", "phap", "phat", "phau", "phay", "phe", "phen", "pheng", "phep",
		"phet", "pheu", "phi", "phia", "phich", "phiem", "phien", "phieu",
		"phim", "phinh", "pho", "phoi", "phom", "phon", "phong", "phop", "phot",
		"phu", "phua", "phuc", "phui", "phun", "phung", "phuong", "phut", "pic", "pin", "pinh", "pit", "pom",  
		"puoc", "qua", "quac", "quai", "quam", "quan", "quang", "quanh", "quap", "quat", "quau", "quay", "que", "quech",
		"quen", "quenh", "queo", "quet", "queu", "qui", "quo", "quoc", "quy", "quyen", "quyet", "quynh", "ra",
		"rac", "rach", "rai", "ram", "ran", "rang", "ranh", "rao", "rap", "rat", "rau", "ray", "re", "rech", "ren", "renh", "reo", "rep",
		"ret", "reu", "ri", "ria", "rieng", "riet", "rieu", "rin", "rinh", "rit", "riu", "ro", "roc", "roi", "rom", "ron",
		"rong", "rop", "rot", "ru", "rua", "ruc", "rui", "rum", "run", "rung", "ruoc", "ruoi",
		"ruom", "ruong", "ruot", "ruou", "rut", "ruy", "sa", "sac", "sach", "sai", "sam", "san", "sang", "sanh", "sao", "sap", "sat", "sau",
		"say", "se", "sen", "senh", "sep", "set", "seu", "si", "siem", "sieng", "siet", "sieu", "sin", "sinh", "sit",
		"so", "soan", "soat", "soc", "soi", "som", "son", "song", "sop", "sot", "su", "sua", "suat", "suc", "sui",
		"sum", "sun", "sung", "suoi", "suon", "suong", "suot", "sup", "sut", "suu", "suy", "suyt", "ta", "tac", "tach", "tai",
		"tam", "tan", "tang", "tanh", "tao", "tap", "tat", "tau", "tay", "te", "tech", "tem", "ten", "teng", "tenh", "teo", "tep",
		"tet", "tha", "thac", "thach", "thai", "tham", "than", "thang", "thanh",
		"thao", "thap", "that", "thau", "thay", "thenh", "theo", "thep", "thet", "theu", "thi", "thia", "thich", "thiec", "thiem", "thien",
		"thieng", "thiep", "thiet", "thieu", "thin", "thinh", "thit", "thiu", "tho", "thoa", "thoai", "thoan",
		"thoang", "thoat", "thoc", "thoi", "thom", "thon", "thong", "thot", "thu", "thua", "thuan", "thuat", "thuc",
		"thue", "thui", "thum", "thun", "thung", "thuo", "thuoc", "thuon", "thuong", "thuot", "thut", "thuy",
		"thuyen", "thuyet", "ti", "tia", "tich", "tiec", "tiem", "tien", "tieng", "tiep", "tiet",
		"tieu", "tim", "tin", "tinh", "tit", "tiu", "to", "toa", "toac", "toai", "toan", "toang",
		"toat", "toc", "toe", "toen", "toi", "tom", "ton", "tong", "top", "tot", "tra", "trac", "trach", "trai", "tram",
		"tran", "trang", "tranh", "trao", "trap", "trat", "trau", "tray", "tre", "tren", "treo", "treu",
		"tri", "trich", "trien", "triet", "trieu", "trinh", "triu", "tro", "troc", "troi", "trom",
		"tron", "trong", "trot", "tru", "trua", "truan", "truat", "truc", "trui", "trum", "trung",
		"truoc", "truong", "truot", "trut", "truu", "truy", "truyen", "tu", "tua", "tuan", "tuc", "tue", "tuech",
		"tui", "tum", "tun", "tung", "tuoc", "tuoi", "tuom", "tuon", "tuong", "tuot", "tut", "tuu", "tuy", "tuyen", "tuyet", "ty", "ua",
		"uan", "uat", "uc", "ue", "um", "un", "ung", "uoc", "uom", "uon", "uong", "uop", "uot", "up", "ut", "uu", "uy", "uyen",
		"uynh", "va", "vac", "vach", "vai", "vam", "van", "vang", "vanh", "vao", "vap", "vat", "vay" , "ve", "vec", "ven", "venh", "veo", "vet", "veu", "vi", "via", "viec", "viem", "vien",
		"vieng", "viet", "vinh", "vit", "vo", "voc", "voi", "vom", "von", "vong", "vop", "vot", "vu", "vua", "vuc",
		"vui", "vun", "vung", "vuon", "vuong", "vuot", "vut", "vuu", "xa", "xac", "xach", "xai", "xam", "xan", "xang",
		"xanh", "xao", "xap", "xau", "xay", "xe", "xec", "xech", "xem", "xen", "xenh", "xeo", "xep", "xet",
		"xeu", "xi", "xia", "xich", "xiem", "xien", "xieng", "xiet", "xieu", "xin", "xinh", "xiu", "xo", "xoa", "xoai",
		"xoan", "xoang", "xoanh", "xoay", "xoc", "xoen", "xoi", "xom", "xon", "xong", "xop", "xot", "xu", "xua", "xuan",
		"xuat", "xuc", "xue", "xui", "xum", "xun", "xung", "xuoi", "xuong", "xup", "xut", "xuyen", "xuyt", "yem", "yen", "yeu" };

	/**
	 * Returns true only when every space-separated part of word equals some DS_ASCII entry,
	 * ignoring case. Splitting on a single space means "xin  chao" yields an empty middle part
	 * that matches no entry, so the result is false. A leading space or an empty word also yields
	 * an empty part and false. Trailing spaces are dropped by split and do not matter. A null word
	 * throws NullPointerException.
	 */
	public static boolean checkAscii(String word) {
		String[] parts = word.split(" ");
		int asciiParts = 0;
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			for (int j = 0; j < DS_ASCII.length; j++) {
				// Each part counts at most once, because break stops at the first match, so
				// asciiParts never exceeds parts.length.
				if (DS_ASCII[j].equalsIgnoreCase(part)) {
					asciiParts++;
					break;
				}
			}
		}		
		// This is the same as asciiParts == parts.length. For example, "xin hello" matches 1 of 2
		// parts and returns false.
		if ((parts.length - asciiParts) == 0) {
			return true;
		} else {
			return false;
		}		
	}
}
