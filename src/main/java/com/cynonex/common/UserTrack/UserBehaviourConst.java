/*
 * Lists the user-behaviour kinds that can be reported. UserBehaviourManager rejects the two
 * sentinels by ordinal and sends the chosen constant's name as the type.
 */
package com.cynonex.common.UserTrack;

public class UserBehaviourConst {
	/**
	 * 用户行为类型，_START 与 _END 之间的值为有效类型
	 */
	public enum UserBehaviourType {
		_START,
		UserRegister,
		UserUpdateDetail,
		SongRecordShare,
		SongRecordReplay,
		SongPick,
		SongSaveFavorite,
		SongRecordDownload,
		IntonationJoin,
		IntonationHighScore,
		OrderRoom,
		CompanyRank,
		CompanySaveFavorite,
		CompanyFeedBack,
		CompanyActivity,
		RoomBind,
		RoomBindKeepAlive,
		RoomPlayCtrl,
		InteractionSendText,
		InteractionSendImage,
		InteractionPlayGame,
		TalentJoin,
		TalentGetHighRank,
		TalentSaveFavorite,
		TalentChallenge,
		SNSCommentFollowUp,
		SNSShare,
		SNSSaveFavorite,
		/**
		 * New kinds must go before _END, since validity is an ordinal range check.
		 */
		ShareApp,
		_END,
	}
}
