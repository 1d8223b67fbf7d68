/*
 * Screen showing the read-only details of a VAT invoice, passed in the launching intent as the
 * serializable extra "billInfo". onCreate reads the extra and then initView binds each field to
 * its TextView and makes the back image finish the activity. Exceptions in both steps are caught
 * and ignored, so a missing bundle stops binding before any view is filled.
 */
package com.alvalix.ui.topgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.R;
import com.alvalix.entity.BillInfo;

public class VATInvoicActivity extends Activity {
    private ImageView backImg;
    private TextView companyName; // 公司名称
    private TextView taxerid; // 税务编号
    private TextView rePhone; // 注册电话
    private TextView address; // 公司地址
    private TextView billForm; // 票据来源
    private TextView billPrice; // 开票金额
    private TextView bank; // 开户银行
    private TextView bankAccount; // 银行账号
    private TextView taker; // 收件人
    private TextView mobile; // 收件人电话
    private TextView title;
    private TextView type;

    /**
     * The default instance is replaced by the intent extra. getSerializable gives null when the
     * key is absent, and later getter calls then throw into initView's catch.
     */
    private BillInfo billInfo = new BillInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vat_invoic);
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // If the intent has no extras, this line throws, initView never runs and the layout
            // stays unbound.
            billInfo = (BillInfo) extras.getSerializable("billInfo");
            initView();
        } catch (Exception e) {
        }
    }

    private void initView() {
        try {
            backImg = (ImageView) findViewById(R.id.vat_top_left);
            companyName = (TextView) findViewById(R.id.vat_companyName);
            taxerid = (TextView) findViewById(R.id.vat_taxerid);
            rePhone = (TextView) findViewById(R.id.vat_rePhone);
            address = (TextView) findViewById(R.id.vat_address);
            billForm = (TextView) findViewById(R.id.vat_billForm);
            billPrice = (TextView) findViewById(R.id.vat_billPrice);
            bank = (TextView) findViewById(R.id.vat_bank);
            bankAccount = (TextView) findViewById(R.id.vat_bankAccount);
            taker = (TextView) findViewById(R.id.vat_taker);
            mobile = (TextView) findViewById(R.id.vat_mobile);

            // Two decimals in the default locale, e.g. "12.5" shows "12.50元". A null or
            // non-numeric price leaves the amount blank and the later steps still run.
            try {
                // %.2f uses the default locale, so the decimal separator may be a comma on some
                // devices.
                String send = String.format("%.2f", Double.valueOf(billInfo.getBillPrice()));
                billPrice.setText(send + "元");
            } catch (Exception e) {
            }
            companyName.setText(billInfo.getCompanyName());
            taxerid.setText(billInfo.getTaxerid());
            rePhone.setText(billInfo.getRePhone());
            address.setText(billInfo.getAddress());
            billForm.setText(billInfo.getBillForm());
            bank.setText(billInfo.getBank());
            bankAccount.setText(billInfo.getBankAccount());
            taker.setText(billInfo.getTaker());
            mobile.setText(billInfo.getMobile());

            // The back listener is attached last, so an exception in any earlier binding step
            // leaves the back image without a click handler.
            backImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
        }

    }
}
