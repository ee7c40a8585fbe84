/*
 * Backs a contact list that has letter headers. The constructor works out each row's initial once
 * with getAlpha and keeps it in sections. It also records the first row index of each letter in
 * alphaIndexer and passes that map to QuickAlphabeticBar. getView shows a row's letter only when
 * it differs from the row above. So the list must already be sorted with equal letters next to
 * each other, and it must not change size later, since sections is sized once here.
 */
package com.pridavio.rrhl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridavio.rrhl.R;
import com.pridavio.rrhl.data.ContactBean;
import com.pridavio.rrhl.view.QuickAlphabeticBar;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.List;

/**
 * 联系人列表：每行显示姓名和号码，每个首字母的第一行上方显示该字母。
 * 首字母到行号的索引交给字母索引条。
 */
public class ContactHomeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ContactBean> list;
	private HashMap<String, Integer> alphaIndexer; // 字母索引
	private String[] sections; // 每行的首字母

	public ContactHomeAdapter(Context context, List<ContactBean> list, QuickAlphabeticBar alpha) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.alphaIndexer = new HashMap<String, Integer>();
		// One entry per row, filled in list order, so sections[i] always matches list.get(i).
		this.sections = new String[list.size()];

		for (int i = 0; i < list.size(); i++) {
			String name = getAlpha(list.get(i).getDisplayName());
			sections[i] = name;
			// Keeps only the first index for each letter. For example, letters A, A, B give A→0
			// and B→2, the rows the bar jumps to.
			if (!alphaIndexer.containsKey(name)) {
				alphaIndexer.put(name, i);
			}
		}
		alpha.setAlphaIndexer(alphaIndexer);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_home_list_item, parent, false);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactBean cb = list.get(position);
		holder.name.setText(cb.getDisplayName());
		holder.number.setText(cb.getPhoneNum());

		String currentStr = sections[position];
		// Row 0 compares against a blank, which never equals a letter or "#", so the first row
		// always shows its header.
		String previewStr = (position - 1) >= 0 ? sections[position - 1] : " ";
		holder.alpha.setText(currentStr);
		holder.alpha.setTag(currentStr);
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
		} else {
			// Both branches set visibility because a recycled row carries the previous row's
			// state. GONE makes a row without a header take no header space.
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView alpha;
		TextView name;
		TextView number;
	}

	/**
	 * 取姓名的首字母（汉字取拼音首字母），不是字母时为 "#"
	 */
	private String getAlpha(String str) {
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().charAt(0);
		// Any char above 128 is looked up in pinyin4j, and the first letter of its first reading
		// is used. For example, a character read as ZHANG gives Z. A character with no pinyin
		// keeps its own value and normally ends up as "#".
		if (c > 128) {
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			try {
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyins != null && pinyins.length > 0) {
					c = pinyins[0].charAt(0);
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		}
		// Folds Latin letters to uppercase, so "alice" and "Alice" share section A.
		c = Character.toUpperCase(c);
		if (c >= 'A' && c <= 'Z') {
			return String.valueOf(c);
		}
		return "#";
	}
}
