/*
 * Lists and edits the holding records of one fund, received as a serialized Fund under the extra
 * key "fund". Records come from app.holdDatas keyed by the fund code; the list adapter and the
 * remove context menu are set up only once records exist, and hasHoldData then switches the
 * options menu from the add-only variant to the one with delete. The add dialog computes a unit
 * price live and stores a new record; removing one row or deleting all updates the list and the
 * holding summary, and every pause saves the hold data.
 */
package com.calvinor.android.afund.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.calvinor.android.afund.R;
import com.calvinor.android.afund.adapter.FundHoldDataAdapter;
import com.calvinor.android.afund.calc.FundUtils;
import com.calvinor.android.afund.model.Fund;
import com.calvinor.android.afund.model.NewFundHoldData;

import java.text.NumberFormat;
import java.util.List;

public class FundEditorActivity extends BaseActivity {

	/**
	 * The fund's records as returned by app.holdDatas; null or empty until the first record
	 * exists.
	 */
	List<NewFundHoldData> holdDataList;

	Fund fund;

	TextView myHoldTextView;

	TextView addTextView;

	FundHoldDataAdapter adapter;

	ListView listView;

	/**
	 * Formats the live unit price in the add dialog with two to three fraction digits and no
	 * grouping.
	 */
	NumberFormat numberFormat;

	/**
	 * Item id of the single context-menu entry added in onCreateContextMenu.
	 */
	final int removeItemId = 1;

	private OnMenuItemClickListener removeClickListener = new OnMenuItemClickListener() {

		public boolean onMenuItemClick(MenuItem item) {
			ContextMenuInfo menuInfo = item.getMenuInfo();
			try {
				// The row id is used as the list index; any failure, such as menu info of another
				// type, is swallowed and the item still counts as handled.
				AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
				long id = info.id;
				holdDataList.remove((int) id);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// The summary is rebuilt from the app's hold data after the removal.
				myHoldTextView.setText(Html.fromHtml(
						FundUtils.describeHolding(app, fund)),
						BufferType.SPANNABLE);
			} catch (Exception e) {
			}
			return true;
		}
	};

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_new:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View textEntryView = inflater.inflate(
					R.layout.fund_hold_edit, null);
			final EditText investEdit = (EditText) textEntryView
					.findViewById(R.id.investEdit);
			final EditText numberEdit = (EditText) textEntryView
					.findViewById(R.id.numberEdit);
			final TextView priceEdit = (TextView) textEntryView
					.findViewById(R.id.priceEdit);

			TextWatcher textWatcher = new TextWatcher() {

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				// Price is invest divided by number, so 1000 and 800 show 1.25; while either field
				// cannot be parsed, the previous price text stays.
				public void afterTextChanged(Editable s) {
					String invest = investEdit.getText().toString().trim();
					String number = numberEdit.getText().toString().trim();
					try {
						double price = Double.parseDouble(invest)
								/ Double.parseDouble(number);
						priceEdit.setText(numberFormat.format(price));
					} catch (Exception e) {
					}

				}
			};
			// One watcher serves both fields, so editing either one recomputes the price.
			investEdit.addTextChangedListener(textWatcher);
			numberEdit.addTextChangedListener(textWatcher);
			builder.setView(textEntryView);
			final AlertDialog dialog = builder.create();
			dialog.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.save), new OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							hideSoftKeyboard();
							// A record is accepted only if both fields are non-empty and parse to
							// values above zero; otherwise an input error toast is shown and
							// nothing is stored.
							boolean valid = false;
							if (investEdit.getText().toString().length() > 0
									&& numberEdit.getText().toString().length() > 0) {
								try {
									double invest = Double.parseDouble(investEdit
											.getText().toString());
									double number = Double.parseDouble(numberEdit
											.getText().toString());
									if (number > 0d && invest > 0d) {
										valid = true;
									}
								} catch (Exception e) {
									// ignore
								}
							}
							if (valid) {
								NewFundHoldData holdData = new NewFundHoldData();
								holdData.setCode(fund.getCode());
								holdData.setInvest(Double.parseDouble(investEdit
										.getText().toString()));
								holdData.setNumber(Double.parseDouble(numberEdit
										.getText().toString()));
								// The record is keyed by the code of the fund this screen was
								// opened with.
								app.holdDatas.putFundHoldData(holdData);

								// The first saved record, or the first after delete all dropped the
								// fund's list, switches the screen from the add prompt to the list.
								// It creates the adapter, enables the remove context menu and swaps
								// in the menu that has delete.
								if (!hasHoldData || holdDataList != app.holdDatas
										.getFundHoldData(fund.getCode())) {
									holdDataList = app.holdDatas
											.getFundHoldData(fund.getCode());
									adapter = new FundHoldDataAdapter(
											FundEditorActivity.this,
											holdDataList);
									listView.setAdapter(adapter);
									registerForContextMenu(listView);

									hasHoldData = true;
									((View) listView.getParent())
											.setVisibility(View.VISIBLE);
									addTextView.setVisibility(View.GONE);
									supportInvalidateOptionsMenu();
								}
								// Refreshes the list on every valid save, including right after
								// the adapter was created.
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								myHoldTextView
										.setText(
												Html.fromHtml(FundUtils
														.describeHolding(app,
																fund)),
												BufferType.SPANNABLE);
								dialog.dismiss();
								Toast.makeText(FundEditorActivity.this,
										getString(R.string.save_ok),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(FundEditorActivity.this,
										getString(R.string.input_error),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					getString(R.string.cancel), new OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							hideSoftKeyboard();
							dialog.dismiss();
						}
					});
			dialog.show();
			break;
		case R.id.menu_delete:
			new AlertDialog.Builder(this)
					.setMessage(R.string.record_delete_all_ask)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Deletes every record for this fund code, then empties the
									// adapter so the list shows no rows.
									app.holdDatas.deleteFundHoldData(fund
											.getCode());
									if (adapter != null) {
										adapter.clear();
										adapter.notifyDataSetChanged();
									}
									myHoldTextView.setText(Html
											.fromHtml(FundUtils
													.describeHolding(app, fund)),
											BufferType.SPANNABLE);
								}
							}).setNegativeButton(R.string.cancel, null).show();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Selects the menu in onCreateOptionsMenu: fund_editor when records exist, fund_editor_add
	 * otherwise; set by onCreate and by the first save.
	 */
	boolean hasHoldData = false;

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();

		if (hasHoldData) {
			inflater.inflate(R.menu.fund_editor, menu);
		} else {
			inflater.inflate(R.menu.fund_editor_add, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenuInfo menuInfo) {
		// Each long press builds a menu with only the remove entry, whose click is handled by
		// removeClickListener.
		menu.add(Menu.NONE, removeItemId, Menu.NONE, getString(R.string.remove_item))
				.setOnMenuItemClickListener(removeClickListener);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hold data are saved on every pause, whether or not anything changed.
		this.app.saveHoldDatas();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The intent must carry the fund under "fund", and its code keys every hold data lookup
		// here.
		this.fund = (Fund) bundle.getSerializable("fund");
		setTitle(this.fund.getName());
		setContentView(R.layout.fund_editor);

		this.numberFormat = NumberFormat.getNumberInstance();
		this.numberFormat.setMaximumFractionDigits(3);
		this.numberFormat.setMinimumFractionDigits(2);
		this.numberFormat.setGroupingUsed(false);

		this.addTextView = (TextView) findViewById(R.id.addText);
		this.listView = (ListView) findViewById(R.id.list);
		this.myHoldTextView = (TextView) findViewById(R.id.myHoldText);

		// With no records, the layout keeps the add prompt visible and the list hidden, and no
		// adapter exists until the first save.
		this.holdDataList = app.holdDatas.getFundHoldData(fund.getCode());
		if (holdDataList != null && holdDataList.size() != 0) {
			((View) listView.getParent()).setVisibility(View.VISIBLE);
			this.addTextView.setVisibility(View.GONE);
			adapter = new FundHoldDataAdapter(this, holdDataList);
			listView.setAdapter(adapter);
			registerForContextMenu(listView);

			hasHoldData = true;
			// Rebuilds the options menu so the variant with delete appears.
			supportInvalidateOptionsMenu();
			myHoldTextView.setText(Html.fromHtml(FundUtils.describeHolding(
					app, fund)), BufferType.SPANNABLE);
		}
	}
}
