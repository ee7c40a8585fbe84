/*
 * Edits a landline stored as one string of three parts joined by "-". onCreate splits the incoming
 * "tel" extra into the three fields. The confirm button joins the trimmed fields back together and
 * returns them under "tel" with UPDATE_TEL_RESULTE_CODE. For example, "010-12345678-" fills in
 * "010", "12345678" and an empty third field.
 */
package com.pridavio.rrhl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pridavio.rrhl.R;
import com.pridavio.rrhl.view.OnSingleClickListener;
import com.pridavio.rrhl.view.TitleBar;

public class UpdateTelActivity extends BaseActivity{

	private EditText ed_quhao,ed_zuojihao,ed_fenjihao;
	private TitleBar update_tel_title_bar;
	public static final int UPDATE_TEL_RESULTE_CODE=3001;
	private String tel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_tel);
		initView();
		// This is read after initView so that the three EditTexts exist when they are filled in.
		tel=getIntent().getStringExtra("tel");
		
		if (tel!=null && !tel.equals("")) {
			// 保留末尾的空段，分机号为空时仍能拆出三段
			String[] s=tel.split("-", -1);
			ed_quhao.setText(s[0]);
			ed_zuojihao.setText(s[1]);
			ed_fenjihao.setText(s[2]);
		}
	}

	private void initView() {
		update_tel_title_bar = (TitleBar) findViewById(R.id.update_tel_title_bar);
		ed_quhao=(EditText) findViewById(R.id.ed_quhao);
		ed_zuojihao=(EditText) findViewById(R.id.ed_zuojihao);
		ed_fenjihao=(EditText) findViewById(R.id.ed_fenjihao);
		update_tel_title_bar.setTitleText("公司座机");
		
		update_tel_title_bar.setLeftBack(this);
		update_tel_title_bar.setRightButton("确定", new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Only the middle field is required. Empty outer fields still give three parts,
				// for example "", "12345678", "" becomes "-12345678-", which splits back into
				// three parts on the next visit.
				if (ed_zuojihao.getText().toString().trim().equals("")) {
					toast("请输入分机号");
				}else {
					tel=ed_quhao.getText().toString().trim()+"-"+ed_zuojihao.getText().toString().trim()+"-"+
					ed_fenjihao.getText().toString().trim();
					
					
					Intent intent=new Intent();
					intent.putExtra("tel", tel);
					setResult(UPDATE_TEL_RESULTE_CODE, intent);
					UpdateTelActivity.this.finish();
					
				}
				
			}
		});
	}

}
