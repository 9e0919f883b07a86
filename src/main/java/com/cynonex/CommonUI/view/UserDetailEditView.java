/*
 * Wraps an inflated user-detail layout and binds each profile field's row, edit widget and
 * read-only text, so one screen can edit a profile (writeUserDetailData), display it read-only
 * (showUserDetailData), or act as a modify form with a separate phone-change button
 * (modifyUserDetailData). setEditMode swaps each field between its edit widget and its text view,
 * while the setXVisible methods hide whole rows, so the two controls combine. readUserDetailData
 * collects edit-widget contents into a fresh UserDetailData. The birthday lives in one shared Date
 * field that the picker dialog, the clear button, the fill methods and readUserDetailData all read
 * or write. The constructor runs prepareSubview first, and every other method relies on it because
 * all widget fields start null.
 */
package com.cynonex.CommonUI.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.EvFramework.util.EvResourceManager;
import com.cynonex.EvFramework.util.EvToast;
import com.cynonex.common.R;
import com.cynonex.common.data.UserDetailData;

import java.util.Date;

/**
 * Keeps no data model of its own: apart from _bEditMode and _birthdayDate, the widget contents are
 * the state, so what readUserDetailData returns depends on which fill method ran last and what the
 * user typed since.
 */
public class UserDetailEditView 
{
    /**
     * Tag used by the date picker's log line.
     */
    private static final String LOG_TAG                          = UserDetailEditView.class.getSimpleName();
    
    /**
     * Holds the mode last applied by setEditMode; the constructor overwrites this initial true so
     * that its first setEditMode(true) passes the equality guard.
     */
    private boolean             _bEditMode                       = true;
    private Context             m_context                        = null;
    
    /**
     * Root of the inflated layout; every widget below is looked up inside it, and getView hands it
     * out for the caller to place in a hierarchy.
     */
    private View                m_container                      = null;
    
    /**
     * Each field has a row layout switched by its setXVisible method, plus an edit widget and/or a
     * read-only TextView switched by setEditMode.
     */
    private View                _userNameLayout                  = null;
    private EditText            _userNameEdit                    = null;
    private TextView            _userNameText                    = null;
    
    private View                _nickNameLayout                  = null;
    private EditText            _nickNameEdit                    = null;
    private TextView            _nickNameText                    = null;
    
    /**
     * Password rows have only editors and no read-only text, and readUserDetailData does not read
     * them.
     */
    private View                _passwordOldLayout               = null;
    private EditText            _passwordOldEdit                 = null;
    
    private View                _passwordLayout                  = null;
    private EditText            _passwordEdit                    = null;
    
    private View                _passwordConfirmLayout           = null;
    private EditText            _passwordConfirmEdit             = null;
    
    /**
     * Level, score and experience are display-only: they have no edit widget and are not read back
     * by readUserDetailData.
     */
    private View                _levelLayout                     = null;
    private TextView            _levelText                       = null;
    
    private View                _scoreLayout                     = null;
    private TextView            _scoreText                       = null;
    
    private View                _experienceLayout                = null;
    private TextView            _experienceText                  = null;

    private View                _favouriteSingerLayout           = null;
    private EditText            _favouriteSingerEdit             = null;
    private TextView            _favouriteSingerText             = null;
    
    private View                _favouriteSongLayout             = null;
    private EditText            _favouriteSongEdit               = null;
    private TextView            _favouriteSongText               = null;
    
    private View                _phoneLayout                     = null;
    private EditText            _phoneEdit                       = null;
    private TextView            _phoneText                       = null;
    /**
     * Made visible only by modifyUserDetailData; its click behaviour comes from
     * setModifyPhoneNoClickListener.
     */
    private Button              _phoneModify                     = null;

    private View                _eMailLayout                     = null;
    private EditText            _eMailEdit                       = null;
    private TextView            _eMailText                       = null;
    
    private View                _qqLayout                        = null;
    private EditText            _qqEdit                          = null;
    private TextView            _qqText                          = null;
    
    private View                _weiboLayout                     = null;
    private EditText            _weiboEdit                       = null;
    private TextView            _weiboText                       = null;
    
    private View                _realNameLayout                  = null;
    private EditText            _realNameEdit                    = null;
    private TextView            _realNameText                    = null;
    
    private View                _sexLayout                       = null;
    /**
     * The three radio buttons sit in this group; readUserDetailData compares the group's checked
     * id with each button's id.
     */
    private RadioGroup          _sexSelector                     = null;
    private RadioButton         _sexSelectorKeepSecret           = null;
    private RadioButton         _sexSelectorMale                 = null;
    private RadioButton         _sexSelectorFemale               = null;
    private TextView            _sexText                         = null;
    
    private View                _birthdayLayout                  = null;    
    /**
     * Container for the set and clear buttons, shown in edit mode in place of _birthdayText.
     */
    private View                _birthdaySelector                = null;
    /**
     * Selected birthday, null when none; written by the fill methods, the picker callback and the
     * clear button, and handed out by reference in readUserDetailData.
     */
    private Date                _birthdayDate                    = null;
    private Button              _birthdaySelectorSet             = null;
    private Button              _birthdaySelectorClear           = null;
    private TextView            _birthdayText                    = null;
    
    /**
     * Bottom bar holding the commit button; both are shown only in edit mode.
     */
    private RelativeLayout      _commitLayout              = null;
    private Button              _commitbtn                       = null;
    
    /**
     * Inflation and view lookup must finish before setEditMode runs, because it dereferences every
     * bound widget.
     */
    public UserDetailEditView(Context context)
    {
        m_context = context;
        m_container = EvResourceManager.inflate(R.layout.user_detail_edit_view);
        
        prepareSubview(m_context, m_container);
        
        // force setEditMode to apply the edit-mode visibilities
        _bEditMode = false;
        setEditMode(true);
    }
    
    public View getView()
    {
        return m_container;
    }
    
    
    /**
     * Fills the edit widgets for edit mode; level, score and experience go into their text views
     * because they have no editor. udd.sex must be non-null, since a switch on a null enum
     * reference throws NullPointerException; any other value leaves the group's current check as
     * it was.
     */
    public void writeUserDetailData(UserDetailData udd)
    {
        _userNameEdit.setText(udd.sUserName);
        _nickNameEdit.setText(udd.sNickName);
        
        _levelText.setText(udd.sLevel);
        _scoreText.setText(udd.sScore);
        _experienceText.setText(udd.sExperience);
        
        _favouriteSingerEdit.setText(udd.sFavoriteSinger);
        _favouriteSongEdit.setText(udd.sFavoriteSong);

        _phoneEdit.setText(udd.sPhone);
        _eMailEdit.setText(udd.sEmail);
        _qqEdit.setText(udd.sQQ);
        _weiboEdit.setText(udd.sWeibo);
        
        _realNameEdit.setText(udd.sRealName);
        
        switch(udd.sex) {
            case KeepSecret:
                _sexSelectorKeepSecret.setChecked(true);
                break;
            case Male:
                _sexSelectorMale.setChecked(true);
                break;
            case Female:
                _sexSelectorFemale.setChecked(true);
                break;
            default:
                break;
        }
        // Only the field changes here, not any widget text; the picker will open at this date and
        // readUserDetailData will return it.
        _birthdayDate = udd.dateBirthday;
    }
    
    /**
     * Fills the read-only text views but does not change mode, so the texts appear only after
     * setEditMode(false); in edit mode they are GONE.
     */
    public void showUserDetailData(UserDetailData udd)
    {
        _userNameText.setText(udd.sUserName);
        _nickNameText.setText(udd.sNickName);
        
        // Password editors and their labels are hidden one by one rather than through their rows;
        // the labels are looked up by id on each call since no field holds them. A later switch
        // into edit mode shows the editors again but not these labels.
        _passwordOldEdit.setVisibility(View.GONE);
        TextView passwordOldLabel = (TextView)m_container.findViewById(R.id.UserDetailEditView_passwordOldLabel);
        passwordOldLabel.setVisibility(View.GONE);
        
        _passwordEdit.setVisibility(View.GONE);
        TextView passwordLabel = (TextView)m_container.findViewById(R.id.UserDetailEditView_passwordLabel);
        passwordLabel.setVisibility(View.GONE);
        
        _passwordConfirmEdit.setVisibility(View.GONE);
        TextView passwordConfirmLabel = (TextView)m_container.findViewById(R.id.UserDetailEditView_passwordConfirmLabel);
        passwordConfirmLabel.setVisibility(View.GONE);
        
        _levelText.setText(udd.sLevel);
        _scoreText.setText(udd.sScore);
        _experienceText.setText(udd.sExperience);
        
        _favouriteSingerText.setText(udd.sFavoriteSinger);
        _favouriteSongText.setText(udd.sFavoriteSong);

        _phoneText.setText(udd.sPhone);
        _eMailText.setText(udd.sEmail);
        _qqText.setText(udd.sQQ);
        _weiboText.setText(udd.sWeibo);
        
        _realNameText.setText(udd.sRealName);

        // Radio buttons are still checked so that switching to edit mode shows the same choice;
        // the text shows the Chinese words for keep-secret, male and female. udd.sex must be
        // non-null here as well.
        switch(udd.sex) {
            case KeepSecret:
            	_sexSelectorKeepSecret.setChecked(true);
            	_sexText.setText("保密");
                break;
            case Male:
            	_sexSelectorMale.setChecked(true);
            	_sexText.setText("男");
                break;
            case Female:
            	_sexSelectorFemale.setChecked(true); 
            	_sexText.setText("女");
                break;
            default:
                break;
        }
        _birthdayDate = udd.dateBirthday;
        // A null birthday blanks the text so an earlier date does not stay on screen.
        if (_birthdayDate != null)
        {
            _birthdayText.setText(_birthdayToString(_birthdayDate));
        }
        else
        {
            _birthdayText.setText("");
        }
        
    }
    
    /**
     * Sets up an edit form in which user name and phone are fixed: both editors are hidden, their
     * text views shown, and the phone gains a modify button. These visibilities are set directly,
     * so a later mode change through setEditMode overwrites them.
     */
    public void modifyUserDetailData(UserDetailData udd)
    {
        _userNameEdit.setVisibility(View.GONE);
        _userNameText.setVisibility(View.VISIBLE);
        _userNameText.setText(udd.sUserName);
        // The hidden editor is filled too, so readUserDetailData still returns the user name.
        _userNameEdit.setText(udd.sUserName);
        
        _nickNameEdit.setText(udd.sNickName);

        _passwordOldEdit.setVisibility(View.GONE);
        TextView passwordOldLabel = (TextView)m_container.findViewById(R.id.UserDetailEditView_passwordOldLabel);
        passwordOldLabel.setVisibility(View.GONE);
        
        _passwordEdit.setVisibility(View.GONE);
        TextView passwordLabel = (TextView)m_container.findViewById(R.id.UserDetailEditView_passwordLabel);
        passwordLabel.setVisibility(View.GONE);
        
        _passwordConfirmEdit.setVisibility(View.GONE);
        TextView passwordConfirmLabel = (TextView)m_container.findViewById(R.id.UserDetailEditView_passwordConfirmLabel);
        passwordConfirmLabel.setVisibility(View.GONE);
        
        // The level, score and experience labels are hidden while their texts are still set;
        // whether those texts show is left to setEditMode.
        _levelText.setText(udd.sLevel);
        TextView levelLabel = (TextView)m_container.findViewById(R.id.UserDetailEditView_levelLabel);
        levelLabel.setVisibility(View.GONE);
        
        _scoreText.setText(udd.sScore);
        TextView scoreLabel = (TextView)m_container.findViewById(R.id.UserDetailEditView_scoreLabel);
        scoreLabel.setVisibility(View.GONE);
        
        _experienceText.setText(udd.sExperience);
        TextView experienceLabel = (TextView)m_container.findViewById(R.id.UserDetailEditView_experienceLabel);
        experienceLabel.setVisibility(View.GONE);
        
        _favouriteSingerEdit.setText(udd.sFavoriteSinger);
        _favouriteSongEdit.setText(udd.sFavoriteSong);

        // _phoneEdit is not filled here, so readUserDetailData's sPhone is whatever that editor
        // already held; the displayed number is read with getPhoneNo instead.
        _phoneEdit.setVisibility(View.GONE);
        _phoneText.setVisibility(View.VISIBLE);
        _phoneText.setText(udd.sPhone);
        _phoneModify.setVisibility(View.VISIBLE);
        // Button text is the Chinese word for modify.
        _phoneModify.setText("修改");

        _eMailEdit.setText(udd.sEmail);
        _qqEdit.setText(udd.sQQ);
        _weiboEdit.setText(udd.sWeibo);
        
        _realNameEdit.setText(udd.sRealName);

        switch(udd.sex) {
            case KeepSecret:
                _sexSelectorKeepSecret.setChecked(true);
                break;
            case Male:
                _sexSelectorMale.setChecked(true);
                break;
            case Female:
                _sexSelectorFemale.setChecked(true); 
                break;
            default:
                break;
        }
        _birthdayDate = udd.dateBirthday;
        // With a null birthday the set button keeps whatever text it already had.
        if (_birthdayDate != null)
        {
            _birthdaySelectorSet.setText(_birthdayToString(_birthdayDate));
        }
    }
    
    /**
     * Updates only the read-only phone text shown by modifyUserDetailData; _phoneEdit is left
     * untouched.
     */
    public void refreshPhoneNo(String newPhoneNo)
    {
        _phoneText.setText(newPhoneNo);
    }
    
    /**
     * Reads the displayed phone text, not the editor, so it returns what modifyUserDetailData or
     * refreshPhoneNo last put there.
     */
    public String getPhoneNo()
    {
        return _phoneText.getText().toString();
    }
    
    public void setModifyPhoneNoClickListener(View.OnClickListener listener)
    {
        _phoneModify.setOnClickListener(listener);
    }
    
    /**
     * A View keeps one OnClickListener, so this replaces the toast listener installed in
     * prepareSubview.
     */
    public void setCommitClickListener(View.OnClickListener listener)
    {
        _commitbtn.setOnClickListener(listener);
    }
    
    /**
     * Builds a new UserDetailData from the edit widgets only; hidden editors are still read, while
     * level, score, experience and the passwords are not copied.
     */
    public UserDetailData readUserDetailData()
    {
        UserDetailData udd = new UserDetailData();
        udd.sUserName = _userNameEdit.getText().toString();
        udd.sNickName = _nickNameEdit.getText().toString();
        udd.sFavoriteSinger = _favouriteSingerEdit.getText().toString();
        udd.sFavoriteSong = _favouriteSongEdit.getText().toString();
        udd.sPhone = _phoneEdit.getText().toString();
        udd.sEmail = _eMailEdit.getText().toString();
        udd.sQQ = _qqEdit.getText().toString();
        udd.sWeibo = _weiboEdit.getText().toString();
        udd.sRealName = _realNameEdit.getText().toString();
        
        // getCheckedRadioButtonId gives -1 when no button is checked; then no branch matches and
        // udd.sex keeps whatever value the new UserDetailData started with.
        if (_sexSelector.getCheckedRadioButtonId() == _sexSelectorKeepSecret.getId())
        {
            udd.sex = UserDetailData.UserSex.KeepSecret;
        }
        else if (_sexSelector.getCheckedRadioButtonId() == _sexSelectorMale.getId())
        {
            udd.sex = UserDetailData.UserSex.Male;
        }
        else if (_sexSelector.getCheckedRadioButtonId() == _sexSelectorFemale.getId())
        {
            udd.sex = UserDetailData.UserSex.Female;
        }
        
        // The Date object is shared, not copied, so later changes to it show through in the
        // returned data.
        udd.dateBirthday = _birthdayDate;
        
        return udd;
    }
    
    /**
     * Returns without work when the mode is unchanged, so visibilities set directly by
     * showUserDetailData or modifyUserDetailData last until the mode actually flips. Fields with
     * both widgets get opposite visibilities; display-only fields show only outside edit mode and
     * password editors only inside it.
     */
    public void setEditMode(boolean bEditMode)
    {
        if (bEditMode != _bEditMode )
        {
            _bEditMode = bEditMode;
            
            // For example, bEditMode true gives VISIBLE to editors and GONE to texts; false gives
            // the reverse.
            int visibilityEdit = bEditMode ? View.VISIBLE : View.GONE;
            int visibilityText = !bEditMode ? View.VISIBLE : View.GONE;
            
            _userNameEdit.setVisibility( visibilityEdit );
            _userNameText.setVisibility( visibilityText );
            _nickNameEdit.setVisibility( visibilityEdit );
            _nickNameText.setVisibility( visibilityText );

            // Only the password editors change; their labels keep whatever visibility they had.
            _passwordOldEdit.setVisibility( visibilityEdit );
            _passwordEdit.setVisibility( visibilityEdit );
            _passwordConfirmEdit.setVisibility( visibilityEdit );
            
            _levelText.setVisibility( visibilityText );
            _scoreText.setVisibility( visibilityText );
            _experienceText.setVisibility( visibilityText );
            
            _favouriteSingerEdit.setVisibility( visibilityEdit );
            _favouriteSingerText.setVisibility( visibilityText );
            _favouriteSongEdit.setVisibility( visibilityEdit );
            _favouriteSongText.setVisibility( visibilityText );

            _phoneEdit.setVisibility( visibilityEdit );
            _phoneText.setVisibility( visibilityText );
            _eMailEdit.setVisibility( visibilityEdit );
            _eMailText.setVisibility( visibilityText );
            _qqEdit.setVisibility( visibilityEdit );
            _qqText.setVisibility( visibilityText );
            _weiboEdit.setVisibility( visibilityEdit );
            _weiboText.setVisibility( visibilityText );
            
            _realNameEdit.setVisibility( visibilityEdit );
            _realNameText.setVisibility( visibilityText );
            
            // set visibility
            _sexSelector.setVisibility( visibilityEdit );
            _sexText.setVisibility( visibilityText );
            
            // set visibility
            _birthdaySelector.setVisibility( visibilityEdit );
            _birthdayText.setVisibility( visibilityText );
            
            // set visibility
            _commitLayout.setVisibility(visibilityEdit);
            _commitbtn.setVisibility(visibilityEdit);

        }
    }
    
    public boolean isEditMode()
    {
        return _bEditMode;
    }
    
    /**
     * Row-level switches work independently of edit mode: setEditMode acts on widgets inside a row
     * and these act on the row itself, so a hidden row stays hidden in either mode.
     */
    public void setUserNameVisible(boolean bVisible)
    {
        _userNameLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setNickNameVisible(boolean bVisible)
    {
        _nickNameLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setPasswordOldVisible(boolean bVisible)
    {
        _passwordOldLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setPasswordVisible(boolean bVisible)
    {
        _passwordLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setPasswordConfirmVisible(boolean bVisible)
    {
        _passwordConfirmLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setLevelVisible(boolean bVisible)
    {
        _levelLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setScoreVisible(boolean bVisible)
    {
        _scoreLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setExperienceVisible(boolean bVisible)
    {
        _experienceLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setFavouriteSingerVisible(boolean bVisible)
    {
        _favouriteSingerLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setFavouriteSongVisible(boolean bVisible)
    {
        _favouriteSongLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setPhoneVisible(boolean bVisible)
    {
        _phoneLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    public void setEmailVisible(boolean bVisible)
    {
        _eMailLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setQQVisible(boolean bVisible)
    {
        _qqLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setWeiboVisible(boolean bVisible)
    {
        _weiboLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setRealNameVisible(boolean bVisible)
    {
        _realNameLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setSexVisible(boolean bVisible)
    {
        _sexLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    public void setBirthdayVisible(boolean bVisible)
    {
        _birthdayLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    
    /**
     * java.util.Date's getYear counts from 1900 and getMonth from 0, hence the offsets; a Date
     * built as new Date(90, 0, 5) formats as 1990-01-05.
     */
    private String _birthdayToString(Date date)
    {
        return String.format("%d-%02d-%02d",
                date.getYear() + 1900, date.getMonth()+1, date.getDate());
    }
    
    /**
     * Binds every field by id from the inflated root and wires the birthday and commit buttons.
     * Each cast throws ClassCastException if the layout uses another widget type for that id, and
     * a missing id yields null, which fails at the first call on it.
     */
    private void prepareSubview(Context context, View viewRoot)
    {
        _userNameLayout = viewRoot.findViewById(R.id.UserDetailEditView_userNameLayout);
        _userNameEdit = (EditText)viewRoot.findViewById(R.id.UserDetailEditView_userNameEdit);
        _userNameText = (TextView)viewRoot.findViewById(R.id.UserDetailEditView_userNameText);
        
        _nickNameLayout = viewRoot.findViewById(R.id.UserDetailEditView_nickNameLayout);
        _nickNameEdit = (EditText)viewRoot.findViewById(R.id.UserDetailEditView_nickNameEdit);
        _nickNameText = (TextView)viewRoot.findViewById(R.id.UserDetailEditView_nickNameText);

        _passwordOldLayout = viewRoot.findViewById(R.id.UserDetailEditView_passwordOldLayout);
        _passwordOldEdit = (EditText)viewRoot.findViewById(R.id.UserDetailEditView_passwordOldEdit);

        _passwordLayout = viewRoot.findViewById(R.id.UserDetailEditView_passwordLayout);
        _passwordEdit = (EditText)viewRoot.findViewById(R.id.UserDetailEditView_passwordEdit);

        _passwordConfirmLayout = viewRoot.findViewById(R.id.UserDetailEditView_passwordConfirmLayout);
        _passwordConfirmEdit = (EditText)viewRoot.findViewById(R.id.UserDetailEditView_passwordConfirmEdit);
        
        _levelLayout = viewRoot.findViewById(R.id.UserDetailEditView_levelLayout);
        _levelText = (TextView)viewRoot.findViewById(R.id.UserDetailEditView_levelText);

        _scoreLayout = viewRoot.findViewById(R.id.UserDetailEditView_scoreLayout);
        _scoreText = (TextView)viewRoot.findViewById(R.id.UserDetailEditView_scoreText);

        _experienceLayout = viewRoot.findViewById(R.id.UserDetailEditView_experienceLayout);
        _experienceText = (TextView)viewRoot.findViewById(R.id.UserDetailEditView_experienceText);

        _favouriteSingerLayout = viewRoot.findViewById(R.id.UserDetailEditView_favouriteSingerLayout);
        _favouriteSingerEdit = (EditText)viewRoot.findViewById(R.id.UserDetailEditView_favouriteSingerEdit);
        _favouriteSingerText = (TextView)viewRoot.findViewById(R.id.UserDetailEditView_favouriteSingerText);

        _favouriteSongLayout = viewRoot.findViewById(R.id.UserDetailEditView_favouriteSongLayout);
        _favouriteSongEdit = (EditText)viewRoot.findViewById(R.id.UserDetailEditView_favouriteSongEdit);
        _favouriteSongText = (TextView)viewRoot.findViewById(R.id.UserDetailEditView_favouriteSongText);

        _phoneLayout = viewRoot.findViewById(R.id.UserDetailEditView_phoneLayout);
        _phoneEdit = (EditText)viewRoot.findViewById(R.id.UserDetailEditView_phoneEdit);
        _phoneText = (TextView)viewRoot.findViewById(R.id.UserDetailEditView_phoneText);
        _phoneModify = (Button)viewRoot.findViewById(R.id.UserDetailEditView_phoneButton);
        _phoneModify.setTextColor(Color.WHITE);
        
        _eMailLayout = viewRoot.findViewById(R.id.UserDetailEditView_eMailLayout);
        _eMailEdit = (EditText)viewRoot.findViewById(R.id.UserDetailEditView_eMailEdit);
        _eMailText = (TextView)viewRoot.findViewById(R.id.UserDetailEditView_eMailText);

        _qqLayout = viewRoot.findViewById(R.id.UserDetailEditView_qqLayout);
        _qqEdit = (EditText)viewRoot.findViewById(R.id.UserDetailEditView_qqEdit);
        _qqText = (TextView)viewRoot.findViewById(R.id.UserDetailEditView_qqText);

        _weiboLayout = viewRoot.findViewById(R.id.UserDetailEditView_weiboLayout);
        _weiboEdit = (EditText)viewRoot.findViewById(R.id.UserDetailEditView_weiboEdit);
        _weiboText = (TextView)viewRoot.findViewById(R.id.UserDetailEditView_weiboText);

        _realNameLayout = viewRoot.findViewById(R.id.UserDetailEditView_realNameLayout);
        _realNameEdit = (EditText)viewRoot.findViewById(R.id.UserDetailEditView_realNameEdit);
        _realNameText = (TextView)viewRoot.findViewById(R.id.UserDetailEditView_realNameText);

        _sexLayout = viewRoot.findViewById(R.id.UserDetailEditView_sexLayout);
        _sexSelector = (RadioGroup)viewRoot.findViewById(R.id.UserDetailEditView_sexSelector);
        _sexSelectorKeepSecret = (RadioButton)viewRoot.findViewById(R.id.UserDetailEditView_sexSelectorKeepSecret);
        _sexSelectorMale = (RadioButton)viewRoot.findViewById(R.id.UserDetailEditView_sexSelectorMale);
        _sexSelectorFemale = (RadioButton)viewRoot.findViewById(R.id.UserDetailEditView_sexSelectorFemale);
        _sexText = (TextView)viewRoot.findViewById(R.id.UserDetailEditView_sexText);

        _birthdayLayout = viewRoot.findViewById(R.id.UserDetailEditView_birthdayLayout);

        _birthdaySelector = viewRoot.findViewById(R.id.UserDetailEditView_birthdaySelector);
        _birthdaySelectorSet = (Button)viewRoot.findViewById(R.id.UserDetailEditView_birthdaySelectorSet);
        _birthdaySelectorSet.setTextColor(Color.WHITE);
        // Opens a DatePickerDialog seeded from _birthdayDate, or from fixed defaults when no date
        // is set.
        _birthdaySelectorSet.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // DatePickerDialog counts months from 0, so month 1 here is February and an empty
                // birthday opens the picker at 1990-02-01.
                int year = 1990;
                int month = 1;
                int day = 1;
                if (_birthdayDate != null)
                {
                    year = _birthdayDate.getYear() + 1900;
                    // getMonth is already 0-based like the picker, so no offset is added here,
                    // unlike in _birthdayToString.
                    month = _birthdayDate.getMonth();
                    day = _birthdayDate.getDate();
                }
                
                DatePickerDialog dialog = new DatePickerDialog(m_context,
                        new DatePickerDialog.OnDateSetListener()
                        {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                    int monthOfYear, int dayOfMonth)
                            {
                                // Month is logged 1-based for reading; the stored value below
                                // keeps the picker's 0-based month.
                                EvLog.v(LOG_TAG, String.format(
                                        "year: %d, month: %d, day: %d",
                                        year, monthOfYear + 1, dayOfMonth));
                                // Date's constructor takes years since 1900 and a 0-based month,
                                // so picking 5 March 1992 (year 1992, monthOfYear 2) stores new
                                // Date(92, 2, 5).
                                _birthdayDate = new Date(year - 1900, monthOfYear,
                                        dayOfMonth);
                                _birthdaySelectorSet
                                        .setText(_birthdayToString(_birthdayDate));
                            }
                        }, year, month, day);
                dialog.show();
                
            }
        });
        
        // Clear restores the set button's placeholder text from resources and drops the date, so
        // readUserDetailData then returns a null birthday.
        _birthdaySelectorClear = (Button)viewRoot.findViewById(R.id.UserDetailEditView_birthdaySelectorClear);
        _birthdaySelectorClear.setTextColor(Color.WHITE);
        _birthdaySelectorClear.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                _birthdaySelectorSet.setText(R.string.UserDetailEditView_birthdaySelectorSet);
                _birthdayDate = null;
            }
        });
        
        _birthdayText = (TextView)viewRoot.findViewById(R.id.UserDetailEditView_birthdayText);
        
        _commitLayout=(RelativeLayout)viewRoot.findViewById(R.id.userdetaileditview_bottom_layout);
        _commitbtn =(Button) viewRoot.findViewById(R.id.UserDetailEditView_Commit);
        _commitbtn.setTextColor(Color.WHITE);
        // Default listener only shows a toast whose Chinese text means submit changes;
        // setCommitClickListener replaces it.
        _commitbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EvToast.show(m_context, "提交修改", EvToast.LENGTH_SHORT);
				
			}
		});
    }
    
    /**
     * Asks the input method service to hide the keyboard, once per editor window token with flags
     * 0, so whichever editor holds focus is covered; the given context must supply
     * INPUT_METHOD_SERVICE.
     */
    public void hideSoftKeyBoard(Context context){
	    //隐藏软键盘 
	    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);  
	    imm.hideSoftInputFromWindow( _userNameEdit.getWindowToken() , 0);
	    imm.hideSoftInputFromWindow( _nickNameEdit.getWindowToken() , 0);
	    imm.hideSoftInputFromWindow( _passwordOldEdit.getWindowToken() , 0);
	    imm.hideSoftInputFromWindow( _passwordEdit.getWindowToken() , 0);
	    imm.hideSoftInputFromWindow( _passwordConfirmEdit.getWindowToken() , 0);
	    imm.hideSoftInputFromWindow( _favouriteSingerEdit.getWindowToken() , 0);
	    imm.hideSoftInputFromWindow( _favouriteSongEdit.getWindowToken() , 0);
	    imm.hideSoftInputFromWindow( _phoneEdit.getWindowToken() , 0);
	    imm.hideSoftInputFromWindow( _eMailEdit.getWindowToken() , 0);
	    imm.hideSoftInputFromWindow( _qqEdit.getWindowToken() , 0);
	    imm.hideSoftInputFromWindow( _weiboEdit.getWindowToken() , 0);
	    imm.hideSoftInputFromWindow( _realNameEdit.getWindowToken() , 0);
	}
}
