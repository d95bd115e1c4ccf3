/*
 * Lets the user pick a bank name by typing part of it, with the names kept in a local database
 * table. On first use, when that table is empty, the names are loaded from the bankname.xls asset.
 * After that, each text change runs a LIKE query on bank_name and shows the matches. When nothing
 * matches, the typed text itself is offered as the only entry. Tapping an entry returns bank_name
 * plus select_bank with result code 200.
 */
package com.velroto.moa.business.customermanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.moa.R;
import com.velroto.moa.business.customermanager.adapter.BankNameAdapter;
import com.velroto.moa.util.android.BaseActivity;
import com.velroto.moa.util.bindview.BindView;
import com.velroto.moa.util.db.DataBaseUtil;
import com.velroto.moa.util.db.bean.BankNameBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * @ClassName: SelectOpenBankActivity
 * @Description: 搜索开户行
 */
public class SelectOpenBankActivity extends BaseActivity {

    @BindView(id = R.id.head_title)
    private TextView head_title;
    @BindView(id = R.id.et_bank_name)
    private EditText et_bank_name;
    @BindView(id = R.id.rl_finish)
    private RelativeLayout rl_finish;
    @BindView(id = R.id.tv_tip)
    private TextView tv_tip;
    @BindView(id = R.id.lv_bankname)
    private ListView lv_bankname;

    /**
     * Used only while seeding the table and closed after all rows have been read.
     */
    Workbook workBook;
    private BankNameAdapter adapter = null;
    /**
     * The same list object the adapter was last given, so a tapped position indexes the entry on
     * screen.
     */
    private List<BankNameBean> listBank = new ArrayList<BankNameBean>();
    /**
     * Set together with listBank on each non-empty search, so it describes the entries currently
     * listed.
     */
    private String selectBank = ""; //1--搜索出 2--输入框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("搜索开户行");
        et_bank_name.setFocusable(true);
        et_bank_name.requestFocus();
        et_bank_name.setFocusableInTouchMode(true);


        // Seeding runs only when the table has no rows; later visits skip it once rows exist.
        if (DataBaseUtil.queryAllData(BankNameBean.class).size()<=0) {
            try {
                workBook = Workbook.getWorkbook(this.getAssets().open("bankname.xls"));
                Sheet sheet = workBook.getSheet(0);

                int rows = sheet.getRows();
                // Row 0 is skipped and column 1 is read, so a sheet with 5 rows stores 4 names
                // from its second column.
                for (int i = 1; i < rows; i++) {
                    String bank = sheet.getCell(1, i).getContents();

                    BankNameBean bankNameBean = new BankNameBean();
                    bankNameBean.setBank_name(bank);
                    DataBaseUtil.save(bankNameBean);
                }
                workBook.close();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (BiffException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        et_bank_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable et_bankName) {
                // Clearing the field, including through rl_finish, empties the list instead of
                // querying.
                if (TextUtils.isEmpty(et_bankName + "")) {
                    tv_tip.setVisibility(View.GONE);
                    if (listBank != null)
                        listBank.clear();
                    if (adapter == null) {
                        adapter = new BankNameAdapter(SelectOpenBankActivity.this, listBank);
                        lv_bankname.setAdapter(adapter);
                    } else {
                        adapter.setDate(listBank);
                    }
                } else {

                    listBank = DataBaseUtil.queryLikeDataByCondition(BankNameBean.class, "bank_name", "" + et_bankName);

                    // At least one match marks the entries as search results with selectBank 1.
                    if (listBank != null && listBank.size() != 0) {

                        tv_tip.setVisibility(View.GONE);
                        selectBank = "1";
                    } else {
                        // No match shows the tip and offers the typed text as a single custom
                        // entry marked with selectBank 2, so a bank not in the table can still be
                        // returned.
                        tv_tip.setVisibility(View.VISIBLE);
                        listBank = new ArrayList<BankNameBean>();
                        BankNameBean bankNameBean = new BankNameBean();
                        bankNameBean.setBank_name(et_bank_name.getText().toString());
                        selectBank = "2";
                        listBank.add(bankNameBean);

                    }
                    // The adapter is created on the first text change and reused afterwards with
                    // the new list.
                    if (adapter == null) {
                        adapter = new BankNameAdapter(SelectOpenBankActivity.this, listBank);
                        lv_bankname.setAdapter(adapter);
                    } else {
                        adapter.setDate(listBank);
                    }
                }
            }
        });
        lv_bankname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                // The name comes from listBank at the tapped position, the list the adapter shows.
                intent.putExtra("bank_name", listBank.get(position).getBank_name());
                intent.putExtra("select_bank", selectBank);
                setResult(200, intent);
                finish();

            }
        });

        rl_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field triggers afterTextChanged, which clears the results and hides
                // the tip.
                et_bank_name.setText("");
            }
        });
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_query_bankname;
    }
}
