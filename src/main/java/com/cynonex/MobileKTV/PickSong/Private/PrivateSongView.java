/*
 * Draws the collection list and reacts to the model's two callbacks. List-load results decide the
 * empty or network-error notice, the table reload and the footer state. Operation results show
 * toasts, drop a deleted row and count added songs. update() chooses between a first load and a
 * refetch of the newest first page when the list is empty. getMenuView builds each row's swipe
 * menu, and both add and top are refused on an offline set-top box.
 */
package com.cynonex.MobileKTV.PickSong.Private;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cynonex.EvFramework.res.style.EvStyleCommon;
import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.MobileKTV.PickSong.CommonSongData;
import com.cynonex.MobileKTV.PickSong.CommonSongModel;
import com.cynonex.MobileKTV.PickSong.CommonSongView;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Stb.StbSyncUtil;
import com.cynonex.MobileKTV.WebPage.CommonWebPage;
import com.cynonex.MobileKTV.utils.CustomListeners;
import com.cynonex.common.StatisticLog.StatisticLog;
import com.cynonex.common.utils.EvAppState;

public class PrivateSongView extends CommonSongView {

	private static String TAG = PrivateSongView.class.getSimpleName();

	/**
	 * Receives list-load outcomes from the model. On failure arg is the model's error message.
	 */
	protected CustomListeners.IUpdateFinishListener mUpdateFinishListener = new CustomListeners.IUpdateFinishListener() {

		@Override
		public void onFinish(CustomListeners.ModelResultType type, Object arg) {

			hideHintView();

			if (type == CustomListeners.ModelResultType.Result_Success) {
				// The notice text is reset on every success, even when the notice stays hidden, so
				// a previous network-error text does not linger.
				resetNoticeView(mContextReference.get().getResources().getString(R.string.em_result_none_song_collect), false);
				if (mData.size() == 0) {
					mNeedToShowNoticeView = true;
					mNoticeBtnView.setImageResource(R.drawable.notice_image_empty);
					mNoticeBtnView.setVisibility(View.VISIBLE);
					showNoticeView(true, false);
				}
				else {
					showNoticeView(false);
				}

				mTableView.reloadData();

				// isFinished decides whether the footer offers another page or reports the end of
				// the list.
				if (mData.isFinished()) {
					mTableView.footerNotifyLoadNoMoreData();
				}
				else {
					mTableView.footerNotifyLoadFinish();
				}

				// The graded-usage hint is only ever shown here, never hidden.
				if (mData.isGradedSongExist) {
					showNotGradedUsageView(true);
				}
			}
			else {
				String msg = null;

				if (arg != null && arg instanceof String) {
					msg = (String) arg;
				}
				// msg stays null when arg is not a String.
				EvToast.show(mContextReference.get(), msg);

				// With no rows, the list is replaced by a network-error notice with a refresh
				// image. With rows already shown, they stay and only the footer reports the
				// failure.
				if (mData.size() <= 0) {
					mNeedToShowNoticeView = true;
					resetNoticeView(mContextReference.get().getResources().getString(R.string.em_network_error), true);
					mNoticeBtnView.setImageResource(R.drawable.refresh_list);
					showNoticeView(true, false);
					mTableView.footerNotifyLoadFinish();
				}
				else {
					mTableView.footerNotifyLoadFailed();
				}
			}
		}

	};

	/**
	 * Handles operation results. Only SongModelResultData arguments are acted on; anything else is
	 * ignored.
	 */
	protected CustomListeners.IOptFinishListener mOptFinishListener = new CustomListeners.IOptFinishListener() {

		@Override
		public void onFinish(CustomListeners.ModelResultType type, Object arg) {

			if (arg != null && arg instanceof CommonSongModel.SongModelResultData) {

				// Hides the waiting notice that deleteSong put up.
				showNoticeView(false);

				CommonSongModel.SongModelResultData data = (CommonSongModel.SongModelResultData) arg;
				boolean isSuccess = false;

				if (type == CustomListeners.ModelResultType.Result_Success) {
					isSuccess = true;
				}

				switch (data.optType) {
					case Opt_CollectSong_Del: {
						if (data.errorMsg != null) {
							EvToast.show(mContextReference.get(), data.errorMsg);
						}

						if (isSuccess) {
							// Removes the row under the current selection. The bounds check skips
							// the removal when the selection no longer points inside the list.
							final int index = getSelectedIndex();
							if (index >= 0 && index < mData.size()) {
								mData.datas.remove(index);
							}

							resetNoticeView(mContextReference.get().getResources().getString(R.string.em_result_nothing), true);

							if (mData.size() == 0) {
								mNeedToShowNoticeView = true;
								showNoticeView(true,false);
							}
							else {
								showNoticeView(false);
							}

							EvLog.i(TAG, "here, reloadData after collect opt");
							mTableView.reloadData();
						}

						break;
					}
					// Top and add share this branch. Only a successful add increments the
					// selected-song count, then execution falls into default, which just breaks.
					case Opt_TopSong: 
					case Opt_AddSong: {

						if (isSuccess) {

							if (data.optType == CommonSongModel.SongListOptType.Opt_AddSong) {
								StbSyncUtil.increaseSelectedNum();
							}
						}
						else {
							if (data.errorMsg != null) {
								EvToast.show(mContextReference.get(), data.errorMsg);
							}
						}
					}
					default:
						break;
				}
			}
		}
	};

	public PrivateSongView(Context context, CommonSongModel model, CommonSongData data) {
		super(context, model, data);

		mModel.setUpdateFinishListener(mUpdateFinishListener);
		mModel.setOptFinishListener(mOptFinishListener);
	}

	@Override
	public void update() {

		// first load

		if (mModel.isFirstLoad()) {
			// A first load drops any old rows and redraws before showing the loading notice and
			// requesting the first page.
			mData.datas.clear();
			refresh();

			showLoadNoticeView(true);
			mModel.update(CustomListeners.ModelUpdateType.Update_FirstRequest);
		}
		else {

			boolean needUpdate = false;
			// On later calls the list is refetched only when it is empty; existing rows are kept
			// as they are.
			if (mData.size() == 0) {
				needUpdate = true;
			}

			if (needUpdate) {
				showLoadNoticeView(true);
				mModel.update(CustomListeners.ModelUpdateType.Update_FirstPageNewest);
			}
		}
	}

	@Override
	protected View getMenuView(boolean isExist, boolean isForceNormalNeeded, boolean pkEnable) {
		ImageButton btn;
		LinearLayout menuView = new LinearLayout(mContextReference.get());
		menuView.setBackgroundResource(R.drawable.cell_hidden_menubar_bg);
		menuView.setPadding(0, EvStyleCommon.defaultStyle().widgetSpace, 0, 0);

		// --置顶按钮
		if (isExist) {
			btn = new ImageButton(mContextReference.get());
			btn.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
			btn.setImageResource(R.drawable.cell_hidden_menu_top);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int selectedIndex = getSelectedIndex();
					final String selectedKey = getSelectedkey();

					topSong(selectedIndex, selectedKey);

					// 置顶之后要将cell设置为取消被选中的状态
					mTableView.deselectCell(0, getSelectedIndex());

				}
			});
			_addButton(menuView, btn, true);
		}

		btn = new ImageButton(mContextReference.get());
		btn.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
		btn.setImageResource(R.drawable.cell_hidden_menu_delete);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除歌曲后要将cell设置为取消被选中的状态
				final int selectedIndex = getSelectedIndex();
				final String selectedKey = getSelectedkey();
				// --删除按钮
				deleteSong(selectedKey, selectedIndex);
				// Uses the index captured before deleteSong ran, so the same cell is deselected
				// even if the selection changes.
				mTableView.deselectCell(0, selectedIndex);

			}
		});

		// 当左右都存在时，添加到列表右侧要不压线
		if (isExist) {
			_addButton(menuView, btn, false);
		}
		else {
			_addButton(menuView, btn, true);
		}

		if (isExist) {
			// --非评分按钮
			if (isForceNormalNeeded) {
				btn = new ImageButton(mContextReference.get());
				btn.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
				btn.setImageResource(R.drawable.cell_hidden_menu_no_pingfen);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String selectedKey = getSelectedkey();

						addSong(getSelectedIndex(), selectedKey, true);

						// 添加歌曲后要将cell设置为取消被选中的状态
						mTableView.deselectCell(0, getSelectedIndex());
					}
				});
				_addButton(menuView, btn, false);
			}
			// --PK按钮
			if (pkEnable) {
				btn = new ImageButton(mContextReference.get());
				btn.setBackgroundResource(R.drawable.cell_hidden_menu_bg);
				btn.setImageResource(R.drawable.cell_hidden_menu_pk);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String selectedKey = getSelectedkey();
						final String matchId = getPkMatchId();

						// 将cell设置为取消被选中的状态
						mTableView.deselectCell(0, getSelectedIndex());

						// Joins the URL head that the model stored from the last list page with
						// the song id and match id. For example, head "h", song "5" and match "9"
						// give "h?songid=5&matchid=9".
						String matchUrl = mData.pkMatchUrlHead + "?songid=" + selectedKey+ "&matchid=" + matchId;
						CommonWebPage.CommonWebPageParam param = new CommonWebPage.CommonWebPageParam(0);
						param.url = matchUrl;

						// Without a jump listener the click only deselects the cell.
						if (mOnGotoPKMatchWebPageListener != null) {

							mOnGotoPKMatchWebPageListener.onJump(CommonWebPage.class, param);
						}
					}
				});
				_addButton(menuView, btn, false);
			}
		}
		return menuView;
	}

	private void deleteSong(String selectedKey, int index) {
	
		// The waiting notice stays up until the operation listener hides it.
		showNoticeView(true,"请稍后",false);

		mModel.opt(CommonSongModel.SongListOptType.Opt_CollectSong_Del, index);

		// Logged when the request is made, before the outcome is known. The song type comes from
		// the kp of the row at index.
		StatisticLog.onSongOptEvent(mContextReference.get(), selectedKey,
				StatisticLog.OPTTYPE_DELETE,
				StatisticLog.getSongTypeByKp(mData.getKP(index)));

	}

	@Override
	protected int getTableViewReuseId() {
		return PrivateSongView.class.hashCode();
	}

	@Override
	protected void addSong(int selectedIndex, String selectedKey,
			boolean forceNormalEnable) {

		// On an offline set-top box, add and top show a toast instead of calling the base
		// implementation.
		if (EvAppState.getInstance().getStbState().isOfflineStb()) {
			EvToast.show(mContextReference.get(), "当前场所不支持此功能");
		} else {
			super.addSong(selectedIndex, selectedKey,
					forceNormalEnable);
		}
	}

	@Override
	protected void topSong(int selectedIndex, String selectedKey) {

		if (EvAppState.getInstance().getStbState().isOfflineStb()) {
			EvToast.show(mContextReference.get(), "当前场所不支持此功能");
		} else {
			super.topSong(selectedIndex, selectedKey);
		}
	}

}
