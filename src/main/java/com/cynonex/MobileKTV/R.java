package com.cynonex.MobileKTV;

public final class R {
    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#tableViewStyle}
         * attribute's value can be found in the {@link #BookTableView} array.
         */
        public static final int BookTableView_tableViewStyle = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#style}
         * attribute's value can be found in the {@link #EvRatingBar} array.
         */
        public static final int EvRatingBar_style = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#src}
         * attribute's value can be found in the {@link #GifView} array.
         */
        public static final int GifView_src = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#activeImage}
         * attribute's value can be found in the {@link #ImagePageIndicator} array.
         */
        public static final int ImagePageIndicator_activeImage = 1;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#imageSpacing}
         * attribute's value can be found in the {@link #ImagePageIndicator} array.
         */
        public static final int ImagePageIndicator_imageSpacing = 2;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#inactiveImage}
         * attribute's value can be found in the {@link #ImagePageIndicator} array.
         */
        public static final int ImagePageIndicator_inactiveImage = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#background}
         * attribute's value can be found in the {@link #KtvButton} array.
         */
        public static final int KtvButton_background = 3;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#enable_click}
         * attribute's value can be found in the {@link #KtvButton} array.
         */
        public static final int KtvButton_enable_click = 4;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#left_main_text}
         * attribute's value can be found in the {@link #KtvButton} array.
         */
        public static final int KtvButton_left_main_text = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#right_hint}
         * attribute's value can be found in the {@link #KtvButton} array.
         */
        public static final int KtvButton_right_hint = 2;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#right_text}
         * attribute's value can be found in the {@link #KtvButton} array.
         */
        public static final int KtvButton_right_text = 1;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#icon}
         * attribute's value can be found in the {@link #KtvInfoItemView} array.
         */
        public static final int KtvInfoItemView_icon = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#label}
         * attribute's value can be found in the {@link #KtvInfoItemView} array.
         */
        public static final int KtvInfoItemView_label = 1;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#right_button_bg}
         * attribute's value can be found in the {@link #KtvInfoItemView} array.
         */
        public static final int KtvInfoItemView_right_button_bg = 3;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#text}
         * attribute's value can be found in the {@link #KtvInfoItemView} array.
         */
        public static final int KtvInfoItemView_text = 2;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#linkImgSrc}
         * attribute's value can be found in the {@link #LinkTextVew} array.
         */
        public static final int LinkTextVew_linkImgSrc = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrAdapterViewBackground}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrAnimationStyle}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrDrawable}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrDrawable = 6;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrDrawableBottom}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrDrawableEnd}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrDrawableStart}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrDrawableStart = 7;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrDrawableTop}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrDrawableTop = 17;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrHeaderBackground}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrHeaderSubTextColor}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrHeaderTextAppearance}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrHeaderTextColor}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrListViewExtrasEnabled}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrMode}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrMode = 4;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrOverScroll}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrOverScroll = 9;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrRefreshableViewBackground}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrRotateDrawableWhilePulling}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrScrollingWhileRefreshingEnabled}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrShowIndicator}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrShowIndicator = 5;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#ptrSubHeaderTextAppearance}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         */
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#heightWeight}
         * attribute's value can be found in the {@link #ScaleImageView} array.
         */
        public static final int ScaleImageView_heightWeight = 1;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#widthWeight}
         * attribute's value can be found in the {@link #ScaleImageView} array.
         */
        public static final int ScaleImageView_widthWeight = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#searchHint}
         * attribute's value can be found in the {@link #SearchView} array.
         */
        public static final int SearchView_searchHint = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#searchText}
         * attribute's value can be found in the {@link #SearchView} array.
         */
        public static final int SearchView_searchText = 1;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#section_text}
         * attribute's value can be found in the {@link #SectionView} array.
         */
        public static final int SectionView_section_text = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#cacheColorHint}
         * attribute's value can be found in the {@link #TwoWayAbsListView} array.
         */
        public static final int TwoWayAbsListView_cacheColorHint = 5;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#drawSelectorOnTop}
         * attribute's value can be found in the {@link #TwoWayAbsListView} array.
         */
        public static final int TwoWayAbsListView_drawSelectorOnTop = 1;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#listSelector}
         * attribute's value can be found in the {@link #TwoWayAbsListView} array.
         */
        public static final int TwoWayAbsListView_listSelector = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#scrollDirectionLandscape}
         * attribute's value can be found in the {@link #TwoWayAbsListView} array.
         */
        public static final int TwoWayAbsListView_scrollDirectionLandscape = 8;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#scrollDirectionPortrait}
         * attribute's value can be found in the {@link #TwoWayAbsListView} array.
         */
        public static final int TwoWayAbsListView_scrollDirectionPortrait = 7;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#scrollingCache}
         * attribute's value can be found in the {@link #TwoWayAbsListView} array.
         */
        public static final int TwoWayAbsListView_scrollingCache = 3;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#smoothScrollbar}
         * attribute's value can be found in the {@link #TwoWayAbsListView} array.
         */
        public static final int TwoWayAbsListView_smoothScrollbar = 6;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#stackFromBottom}
         * attribute's value can be found in the {@link #TwoWayAbsListView} array.
         */
        public static final int TwoWayAbsListView_stackFromBottom = 2;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#transcriptMode}
         * attribute's value can be found in the {@link #TwoWayAbsListView} array.
         */
        public static final int TwoWayAbsListView_transcriptMode = 4;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#columnWidth}
         * attribute's value can be found in the {@link #TwoWayGridView} array.
         */
        public static final int TwoWayGridView_columnWidth = 4;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#gravity}
         * attribute's value can be found in the {@link #TwoWayGridView} array.
         */
        public static final int TwoWayGridView_gravity = 0;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#horizontalSpacing}
         * attribute's value can be found in the {@link #TwoWayGridView} array.
         */
        public static final int TwoWayGridView_horizontalSpacing = 1;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#numColumns}
         * attribute's value can be found in the {@link #TwoWayGridView} array.
         */
        public static final int TwoWayGridView_numColumns = 6;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#numRows}
         * attribute's value can be found in the {@link #TwoWayGridView} array.
         */
        public static final int TwoWayGridView_numRows = 7;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#rowHeight}
         * attribute's value can be found in the {@link #TwoWayGridView} array.
         */
        public static final int TwoWayGridView_rowHeight = 5;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#stretchMode}
         * attribute's value can be found in the {@link #TwoWayGridView} array.
         */
        public static final int TwoWayGridView_stretchMode = 3;
        /**
         * <p>This symbol is the offset where the {@link com.cynonex.MobileKTV.R.attr#verticalSpacing}
         * attribute's value can be found in the {@link #TwoWayGridView} array.
         */
        public static final int TwoWayGridView_verticalSpacing = 2;
        /**
         * Attributes that can be used with a BookTableView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#tableViewStyle com.cynonex.MobileKTV:tableViewStyle}</code></td><td></td></tr>
         * </table>
         * @see #BookTableView_tableViewStyle
         */
        public static final int[] BookTableView = {
            0x7f01002c
        };
        /**
         * Attributes that can be used with a EvRatingBar.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#style com.cynonex.MobileKTV:style}</code></td><td></td></tr>
         * </table>
         * @see #EvRatingBar_style
         */
        public static final int[] EvRatingBar = {
            0x7f01002b
        };
        /**
         * Attributes that can be used with a GifView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#src com.cynonex.MobileKTV:src}</code></td><td></td></tr>
         * </table>
         * @see #GifView_src
         */
        public static final int[] GifView = {
            0x7f010018
        };
        /**
         * Attributes that can be used with a ImagePageIndicator.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#activeImage com.cynonex.MobileKTV:activeImage}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#imageSpacing com.cynonex.MobileKTV:imageSpacing}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#inactiveImage com.cynonex.MobileKTV:inactiveImage}</code></td><td></td></tr>
         * </table>
         * @see #ImagePageIndicator_activeImage
         * @see #ImagePageIndicator_imageSpacing
         * @see #ImagePageIndicator_inactiveImage
         */
        public static final int[] ImagePageIndicator = {
            0x7f010013,
            0x7f010014,
            0x7f010015
        };
        /**
         * Attributes that can be used with a KtvButton.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#background com.cynonex.MobileKTV:background}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#enable_click com.cynonex.MobileKTV:enable_click}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#left_main_text com.cynonex.MobileKTV:left_main_text}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#right_hint com.cynonex.MobileKTV:right_hint}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#right_text com.cynonex.MobileKTV:right_text}</code></td><td></td></tr>
         * </table>
         * @see #KtvButton_background
         * @see #KtvButton_enable_click
         * @see #KtvButton_left_main_text
         * @see #KtvButton_right_hint
         * @see #KtvButton_right_text
         */
        public static final int[] KtvButton = {
            0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031,
            0x7f010032
        };
        /**
         * Attributes that can be used with a KtvInfoItemView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#icon com.cynonex.MobileKTV:icon}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#label com.cynonex.MobileKTV:label}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#right_button_bg com.cynonex.MobileKTV:right_button_bg}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#text com.cynonex.MobileKTV:text}</code></td><td></td></tr>
         * </table>
         * @see #KtvInfoItemView_icon
         * @see #KtvInfoItemView_label
         * @see #KtvInfoItemView_right_button_bg
         * @see #KtvInfoItemView_text
         */
        public static final int[] KtvInfoItemView = {
            0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036
        };
        /**
         * Attributes that can be used with a LinkTextVew.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#linkImgSrc com.cynonex.MobileKTV:linkImgSrc}</code></td><td></td></tr>
         * </table>
         * @see #LinkTextVew_linkImgSrc
         */
        public static final int[] LinkTextVew = {
            0x7f01002d
        };
        /**
         * Attributes that can be used with a PullToRefresh.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrAdapterViewBackground com.cynonex.MobileKTV:ptrAdapterViewBackground}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrAnimationStyle com.cynonex.MobileKTV:ptrAnimationStyle}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrDrawable com.cynonex.MobileKTV:ptrDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrDrawableBottom com.cynonex.MobileKTV:ptrDrawableBottom}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrDrawableEnd com.cynonex.MobileKTV:ptrDrawableEnd}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrDrawableStart com.cynonex.MobileKTV:ptrDrawableStart}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrDrawableTop com.cynonex.MobileKTV:ptrDrawableTop}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrHeaderBackground com.cynonex.MobileKTV:ptrHeaderBackground}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrHeaderSubTextColor com.cynonex.MobileKTV:ptrHeaderSubTextColor}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrHeaderTextAppearance com.cynonex.MobileKTV:ptrHeaderTextAppearance}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrHeaderTextColor com.cynonex.MobileKTV:ptrHeaderTextColor}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrListViewExtrasEnabled com.cynonex.MobileKTV:ptrListViewExtrasEnabled}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrMode com.cynonex.MobileKTV:ptrMode}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrOverScroll com.cynonex.MobileKTV:ptrOverScroll}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrRefreshableViewBackground com.cynonex.MobileKTV:ptrRefreshableViewBackground}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrRotateDrawableWhilePulling com.cynonex.MobileKTV:ptrRotateDrawableWhilePulling}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrScrollingWhileRefreshingEnabled com.cynonex.MobileKTV:ptrScrollingWhileRefreshingEnabled}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrShowIndicator com.cynonex.MobileKTV:ptrShowIndicator}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#ptrSubHeaderTextAppearance com.cynonex.MobileKTV:ptrSubHeaderTextAppearance}</code></td><td></td></tr>
         * </table>
         * @see #PullToRefresh_ptrAdapterViewBackground
         * @see #PullToRefresh_ptrAnimationStyle
         * @see #PullToRefresh_ptrDrawable
         * @see #PullToRefresh_ptrDrawableBottom
         * @see #PullToRefresh_ptrDrawableEnd
         * @see #PullToRefresh_ptrDrawableStart
         * @see #PullToRefresh_ptrDrawableTop
         * @see #PullToRefresh_ptrHeaderBackground
         * @see #PullToRefresh_ptrHeaderSubTextColor
         * @see #PullToRefresh_ptrHeaderTextAppearance
         * @see #PullToRefresh_ptrHeaderTextColor
         * @see #PullToRefresh_ptrListViewExtrasEnabled
         * @see #PullToRefresh_ptrMode
         * @see #PullToRefresh_ptrOverScroll
         * @see #PullToRefresh_ptrRefreshableViewBackground
         * @see #PullToRefresh_ptrRotateDrawableWhilePulling
         * @see #PullToRefresh_ptrScrollingWhileRefreshingEnabled
         * @see #PullToRefresh_ptrShowIndicator
         * @see #PullToRefresh_ptrSubHeaderTextAppearance
         */
        public static final int[] PullToRefresh = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012
        };
        /**
         * Attributes that can be used with a ScaleImageView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#heightWeight com.cynonex.MobileKTV:heightWeight}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#widthWeight com.cynonex.MobileKTV:widthWeight}</code></td><td></td></tr>
         * </table>
         * @see #ScaleImageView_heightWeight
         * @see #ScaleImageView_widthWeight
         */
        public static final int[] ScaleImageView = {
            0x7f010016, 0x7f010017
        };
        /**
         * Attributes that can be used with a SearchView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#searchHint com.cynonex.MobileKTV:searchHint}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#searchText com.cynonex.MobileKTV:searchText}</code></td><td></td></tr>
         * </table>
         * @see #SearchView_searchHint
         * @see #SearchView_searchText
         */
        public static final int[] SearchView = {
            0x7f010037, 0x7f010038
        };
        /**
         * Attributes that can be used with a SectionView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#section_text com.cynonex.MobileKTV:section_text}</code></td><td></td></tr>
         * </table>
         * @see #SectionView_section_text
         */
        public static final int[] SectionView = {
            0x7f010039
        };
        /**
         * Attributes that can be used with a TwoWayAbsListView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#cacheColorHint com.cynonex.MobileKTV:cacheColorHint}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#drawSelectorOnTop com.cynonex.MobileKTV:drawSelectorOnTop}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#listSelector com.cynonex.MobileKTV:listSelector}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#scrollDirectionLandscape com.cynonex.MobileKTV:scrollDirectionLandscape}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#scrollDirectionPortrait com.cynonex.MobileKTV:scrollDirectionPortrait}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#scrollingCache com.cynonex.MobileKTV:scrollingCache}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#smoothScrollbar com.cynonex.MobileKTV:smoothScrollbar}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#stackFromBottom com.cynonex.MobileKTV:stackFromBottom}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#transcriptMode com.cynonex.MobileKTV:transcriptMode}</code></td><td></td></tr>
         * </table>
         * @see #TwoWayAbsListView_cacheColorHint
         * @see #TwoWayAbsListView_drawSelectorOnTop
         * @see #TwoWayAbsListView_listSelector
         * @see #TwoWayAbsListView_scrollDirectionLandscape
         * @see #TwoWayAbsListView_scrollDirectionPortrait
         * @see #TwoWayAbsListView_scrollingCache
         * @see #TwoWayAbsListView_smoothScrollbar
         * @see #TwoWayAbsListView_stackFromBottom
         * @see #TwoWayAbsListView_transcriptMode
         */
        public static final int[] TwoWayAbsListView = {
            0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
            0x7f010023
        };
        /**
         * Attributes that can be used with a TwoWayGridView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#columnWidth com.cynonex.MobileKTV:columnWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#gravity com.cynonex.MobileKTV:gravity}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#horizontalSpacing com.cynonex.MobileKTV:horizontalSpacing}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#numColumns com.cynonex.MobileKTV:numColumns}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#numRows com.cynonex.MobileKTV:numRows}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#rowHeight com.cynonex.MobileKTV:rowHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#stretchMode com.cynonex.MobileKTV:stretchMode}</code></td><td></td></tr>
         * <tr><td><code>{@link com.cynonex.MobileKTV.R.attr#verticalSpacing com.cynonex.MobileKTV:verticalSpacing}</code></td><td></td></tr>
         * </table>
         * @see #TwoWayGridView_columnWidth
         * @see #TwoWayGridView_gravity
         * @see #TwoWayGridView_horizontalSpacing
         * @see #TwoWayGridView_numColumns
         * @see #TwoWayGridView_numRows
         * @see #TwoWayGridView_rowHeight
         * @see #TwoWayGridView_stretchMode
         * @see #TwoWayGridView_verticalSpacing
         */
        public static final int[] TwoWayGridView = {
            0x7f010019, 0x7f010024, 0x7f010025, 0x7f010026,
            0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a
        };
    };
    public static final class xml {
        public static final int emoji_config=0x7f050000;
    };

    public static final class style {
        public static final int Animation_Translucent_Fade=0x7f0b001c;
        public static final int ContentOverlay=0x7f0b0000;
        public static final int EvRatingBar=0x7f0b0002;
        public static final int EvRatingBarSmall=0x7f0b0001;
        public static final int KtvListViewActivity_title_textAppearance=0x7f0b0038;
        public static final int Layout=0x7f0b0010;
        public static final int OrderDetailsPage_arrive_time_label_textAppearance=0x7f0b0008;
        public static final int OrderDetailsPage_arrive_time_textAppearance=0x7f0b0009;
        public static final int OrderDetailsPage_item_style=0x7f0b000a;
        public static final int OrderDetailsPage_label_textAppearance=0x7f0b0003;
        public static final int OrderDetailsPage_order_code_textAppearance=0x7f0b0007;
        public static final int OrderDetailsPage_order_status_label_textAppearance=0x7f0b0005;
        public static final int OrderDetailsPage_order_status_textAppearance=0x7f0b0006;
        public static final int OrderDetailsPage_textAppearance=0x7f0b0004;
        public static final int Theme_EvActivity=0x7f0b000c;
        public static final int Theme_EvActivity_FullScreen=0x7f0b000e;
        public static final int Theme_EvActivity_NoAnimation=0x7f0b000f;
        public static final int Theme_EvActivity_Translucent=0x7f0b001d;
        public static final int Theme_Splash=0x7f0b000d;
        public static final int Theme_dialog=0x7f0b0011;
        public static final int Window_Animation=0x7f0b000b;
        public static final int book_room_page_contact_label_textAppearance=0x7f0b0020;
        public static final int book_room_page_contact_textAppearance=0x7f0b0021;
        public static final int confirm_book_room_page_arrive_time_style=0x7f0b0024;
        public static final int confirm_book_room_page_distance_time_style=0x7f0b0025;
        public static final int confirm_book_room_page_ktv_name_style=0x7f0b0023;
        public static final int confirm_book_room_page_label_style=0x7f0b0022;
        public static final int confirm_book_room_page_large_text_style=0x7f0b002b;
        public static final int confirm_book_room_page_layout_style=0x7f0b0028;
        public static final int confirm_book_room_page_main_text_style=0x7f0b0026;
        public static final int confirm_book_room_page_remind_text_style=0x7f0b0029;
        public static final int confirm_book_room_page_second_text_style=0x7f0b0027;
        public static final int confirm_book_room_page_xlarge_text_style=0x7f0b002a;
        public static final int feedback_label_style=0x7f0b0036;
        public static final int history_order_details_page_order_details_item_style=0x7f0b0031;
        public static final int history_order_details_page_order_details_label_textAppearance=0x7f0b002f;
        public static final int history_order_details_page_order_details_textAppearance=0x7f0b0030;
        public static final int history_order_details_page_order_status_laeble_textAppearance=0x7f0b002c;
        public static final int history_order_details_page_order_status_textAppearance=0x7f0b002e;
        public static final int history_order_details_page_order_time_textAppearance=0x7f0b002d;
        public static final int home_page_activity_item_main_textAppearance=0x7f0b0013;
        public static final int home_page_activity_item_second_textAppearance=0x7f0b0014;
        public static final int home_page_activity_item_text_textAppearance=0x7f0b0016;
        public static final int home_page_daren_item_customer_name_textAppearance=0x7f0b0015;
        public static final int home_page_daren_item_location_textAppearance=0x7f0b0018;
        public static final int home_page_daren_item_song_name_textAppearance=0x7f0b0017;
        public static final int interaction_page_round_btn_style=0x7f0b0019;
        /**
         * KtvButton
         */
        public static final int ktv_button_left_main_disable_click_textAppearance=0x7f0b0034;
        public static final int ktv_button_left_main_textAppearance=0x7f0b0032;
        public static final int ktv_button_right_disable_click_textAppearance=0x7f0b0035;
        public static final int ktv_button_right_textAppearance=0x7f0b0033;
        /**
         * KtvInfoItemView
         */
        public static final int ktv_info_item_view_textAppearance=0x7f0b0037;
        public static final int ktv_pictrue_page_ktv_name_textAppearance=0x7f0b0039;
        public static final int ktv_pictrue_page_pic_index_count_textAppearance=0x7f0b003b;
        public static final int ktv_pictrue_page_pic_info_textAppearance=0x7f0b003a;
        /**
         * 首页“我的”页相关样式
         */
        public static final int myHomePageEventTipText=0x7f0b0040;
        public static final int myHomePageHorizontalItem=0x7f0b003d;
        public static final int myHomePageItemMainText=0x7f0b003e;
        public static final int myHomePageItemSecondText=0x7f0b003f;
        public static final int myHomePageVerticlItem=0x7f0b003c;
        public static final int mykme_cloud_main_text_style=0x7f0b0042;
        public static final int mykme_cloud_sub_text_style=0x7f0b0043;
        public static final int mykme_collection_main_text_style=0x7f0b0046;
        public static final int mykme_collection_sub_text_style=0x7f0b0047;
        public static final int mykme_local_main_text_style=0x7f0b0044;
        public static final int mykme_local_sub_text_style=0x7f0b0045;
        public static final int mykme_username_text_style=0x7f0b0041;
        public static final int order_details_history_item_bookStateTextAppearance=0x7f0b004b;
        public static final int order_details_item_bookStateTextAppearance=0x7f0b004a;
        public static final int order_details_item_ktvNameTextAppearance=0x7f0b0049;
        public static final int order_details_item_labelTextAppearance=0x7f0b004d;
        public static final int order_details_item_remindTextAppearance=0x7f0b004c;
        public static final int order_details_item_textAppearance=0x7f0b004e;
        public static final int order_history_item_briefTextAppearance=0x7f0b0051;
        public static final int order_history_item_consumptionTextAppearance=0x7f0b0050;
        public static final int order_history_item_gradeTextAppearance=0x7f0b0052;
        public static final int order_history_item_ktvNameTextAppearance=0x7f0b004f;
        public static final int order_number_item_textAppearance=0x7f0b0048;
        public static final int remote_control_page_btn_style=0x7f0b001a;
        /**
         * sectionView相关样式
         */
        public static final int section_view_textAppearance=0x7f0b0053;
        /**
         * 选择城市主页相关样式 相关：SelectCityPage
         */
        public static final int select_city_page_city_name_view_textAppearance=0x7f0b0055;
        public static final int select_city_page_section_name_view_textAppearance=0x7f0b0054;
        public static final int selected_num_textAppearance=0x7f0b001b;
        /**
         * 选择歌手类别相关样式
         */
        public static final int singer_index_picker_wheel_container_style=0x7f0b001e;
        public static final int singer_index_picker_wheel_textAppearance=0x7f0b001f;
        public static final int text_shadow=0x7f0b0012;
        public static final int time_picker_wheel_container_style=0x7f0b0059;
        public static final int time_picker_wheel_disabled_textAppearance=0x7f0b0057;
        public static final int time_picker_wheel_textAppearance=0x7f0b0056;
        public static final int time_picker_wheel_weekday_textAppearance=0x7f0b0058;
    };
    public static final class string {
        public static final int OrderDetailsPage_cannotModifyOrder=0x7f09013e;
        public static final int OrderDetailsPage_companyAddress=0x7f09013c;
        public static final int OrderDetailsPage_companyPhone=0x7f09013d;
        public static final int OrderDetailsPage_orderArriveTime=0x7f090137;
        public static final int OrderDetailsPage_orderCode=0x7f090136;
        public static final int OrderDetailsPage_orderPerson=0x7f09013a;
        public static final int OrderDetailsPage_orderPhone=0x7f090139;
        public static final int OrderDetailsPage_orderRoom=0x7f090138;
        public static final int OrderDetailsPage_orderStatus=0x7f090135;
        public static final int OrderDetailsPage_orderTime=0x7f09013b;
        public static final int UMAppUpdate=0x7f0900be;
        public static final int UMBreak_Network=0x7f0900b9;
        public static final int UMDialog_InstallAPK=0x7f0900c2;
        public static final int UMGprsCondition=0x7f0900bc;
        public static final int UMNewVersion=0x7f0900bb;
        public static final int UMNotNow=0x7f0900c0;
        public static final int UMToast_IsUpdating=0x7f0900c1;
        public static final int UMUpdateNow=0x7f0900bd;
        public static final int UMUpdateTitle=0x7f0900ba;
        public static final int UMUpdatingNow=0x7f0900bf;
        public static final int UserDetailEditView_birthdayLabel=0x7f090107;
        public static final int UserDetailEditView_birthdaySelectorClear=0x7f090109;
        public static final int UserDetailEditView_birthdaySelectorSet=0x7f090108;
        public static final int UserDetailEditView_eMailEditHint=0x7f0900fc;
        public static final int UserDetailEditView_eMailLabel=0x7f0900fb;
        public static final int UserDetailEditView_experienceLabel=0x7f0900f4;
        public static final int UserDetailEditView_favouriteSingerEditHint=0x7f0900f6;
        public static final int UserDetailEditView_favouriteSingerLabel=0x7f0900f5;
        public static final int UserDetailEditView_favouriteSongEditHint=0x7f0900f8;
        public static final int UserDetailEditView_favouriteSongLabel=0x7f0900f7;
        public static final int UserDetailEditView_levelLabel=0x7f0900f2;
        public static final int UserDetailEditView_nickNameEditHint=0x7f0900eb;
        public static final int UserDetailEditView_nickNameLabel=0x7f0900ea;
        public static final int UserDetailEditView_passwordConfirmEditHint=0x7f0900f1;
        public static final int UserDetailEditView_passwordConfirmLabel=0x7f0900f0;
        public static final int UserDetailEditView_passwordEditHint=0x7f0900ef;
        public static final int UserDetailEditView_passwordLabel=0x7f0900ee;
        public static final int UserDetailEditView_passwordOldEditHint=0x7f0900ed;
        public static final int UserDetailEditView_passwordOldLabel=0x7f0900ec;
        public static final int UserDetailEditView_phoneEditHint=0x7f0900fa;
        public static final int UserDetailEditView_phoneLabel=0x7f0900f9;
        public static final int UserDetailEditView_qqEditHint=0x7f0900fe;
        public static final int UserDetailEditView_qqLabel=0x7f0900fd;
        public static final int UserDetailEditView_realNameEditHint=0x7f090102;
        public static final int UserDetailEditView_realNameLabel=0x7f090101;
        public static final int UserDetailEditView_scoreLabel=0x7f0900f3;
        public static final int UserDetailEditView_sexLabel=0x7f090103;
        public static final int UserDetailEditView_sexSelectorFemale=0x7f090106;
        public static final int UserDetailEditView_sexSelectorKeepSecret=0x7f090104;
        public static final int UserDetailEditView_sexSelectorMale=0x7f090105;
        public static final int UserDetailEditView_userNameEditHint=0x7f0900e9;
        public static final int UserDetailEditView_userNameLabel=0x7f0900e8;
        public static final int UserDetailEditView_weiboEditHint=0x7f090100;
        public static final int UserDetailEditView_weiboLabel=0x7f0900ff;
        public static final int UserLoginPage_main_forgot_pwd=0x7f090110;
        public static final int UserLoginPage_main_login=0x7f090112;
        public static final int UserLoginPage_main_login_kme=0x7f090111;
        public static final int UserLoginPage_main_login_success=0x7f090115;
        public static final int UserLoginPage_main_logining=0x7f090114;
        public static final int UserLoginPage_main_passwordHint=0x7f09010f;
        public static final int UserLoginPage_main_passwordLabel=0x7f09010e;
        public static final int UserLoginPage_main_qq_login=0x7f09010b;
        public static final int UserLoginPage_main_sina_login=0x7f09010a;
        public static final int UserLoginPage_main_sync_msg_box_title=0x7f090116;
        public static final int UserLoginPage_main_title=0x7f090113;
        public static final int UserLoginPage_main_userNameHint=0x7f09010d;
        public static final int UserLoginPage_main_userNameLabel=0x7f09010c;
        public static final int UserQuickRegisterPage_finish_register=0x7f09011e;
        public static final int UserQuickRegisterPage_hintText=0x7f09011f;
        public static final int UserQuickRegisterPage_matchHint=0x7f090121;
        public static final int UserQuickRegisterPage_passwordHint=0x7f09011d;
        public static final int UserQuickRegisterPage_passwordLabel=0x7f09011c;
        public static final int UserQuickRegisterPage_registering=0x7f090120;
        public static final int UserQuickRegisterPage_submitFailure=0x7f090122;
        public static final int UserQuickRegisterPage_title=0x7f090117;
        public static final int UserQuickRegisterPage_userNameHint=0x7f09011b;
        public static final int UserQuickRegisterPage_userNameLabel=0x7f09011a;
        public static final int UserQuickRegisterPage_userNickName=0x7f090118;
        public static final int UserQuickRegisterPage_userNickNameHint=0x7f090119;
        public static final int WeiboBindKmePage_binding=0x7f09012a;
        public static final int WeiboBindKmePage_commit=0x7f090129;
        public static final int WeiboBindKmePage_page_hint=0x7f090124;
        public static final int WeiboBindKmePage_passwordHint=0x7f090128;
        public static final int WeiboBindKmePage_passwordLabel=0x7f090127;
        public static final int WeiboBindKmePage_title=0x7f090123;
        public static final int WeiboBindKmePage_userNameHint=0x7f090126;
        public static final int WeiboBindKmePage_userNameLabel=0x7f090125;
        public static final int app_downloading=0x7f0900a6;
        public static final int app_name=0x7f090151;
        /**
         * 到达包房时间
         */
        public static final int arrive_ktv_time_text=0x7f09015f;
        /**
         * 到达时间和现在时间的距离
         */
        public static final int arrive_time_and_current_time_distance_text_format=0x7f090160;
        public static final int authorities_NetContentProvider=0x7f090152;
        public static final int back=0x7f0900a8;
        /**
         * 回到首页
         */
        public static final int back_to_home_page_top_left_button_text=0x7f09015b;
        public static final int bind_room_failure=0x7f090140;
        public static final int bind_room_success=0x7f090148;
        public static final int booing_hint=0x7f090183;
        public static final int book_room_page_name_hint=0x7f09018a;
        public static final int book_room_page_name_label=0x7f090188;
        public static final int book_room_page_phone_hint=0x7f09018b;
        /**
         * kome 预订房间相关string
         */
        public static final int book_room_page_phone_label=0x7f090189;
        public static final int button_cancel=0x7f09001d;
        public static final int button_confirm=0x7f09001c;
        public static final int button_ok=0x7f090007;
        public static final int button_return=0x7f090008;
        public static final int cabasa_hint=0x7f090185;
        public static final int cabasa_shake_prompt=0x7f090155;
        public static final int capture_qrcode=0x7f090149;
        public static final int change_room_type_pick_room_label=0x7f09018d;
        public static final int change_room_type_select_unbookable_room_hint=0x7f09018f;
        public static final int change_room_type_title_text=0x7f09018e;
        public static final int check=0x7f090020;
        public static final int cheer_hint=0x7f090182;
        public static final int close=0x7f09001f;
        /**
         * kome 公司信息相关
         */
        public static final int company_followed_date_format=0x7f090167;
        public static final int confirm_book_room_page_arrive_time_label=0x7f090191;
        public static final int confirm_book_room_page_book_ktv_name_label=0x7f090190;
        public static final int confirm_book_room_page_book_time_label=0x7f090195;
        public static final int confirm_book_room_page_customer_name_label=0x7f090194;
        public static final int confirm_book_room_page_customer_phone_label=0x7f090193;
        public static final int confirm_book_room_page_room_type_label=0x7f090192;
        public static final int confirm_book_room_page_title=0x7f090196;
        public static final int ct_cancel=0x7f090053;
        public static final int ct_change_room=0x7f090054;
        public static final int ct_checking_loaded_apkfile=0x7f090066;
        public static final int ct_committing=0x7f090058;
        public static final int ct_confirm=0x7f090052;
        public static final int ct_forever=0x7f090061;
        public static final int ct_full=0x7f090050;
        public static final int ct_history_order_detail=0x7f09004e;
        public static final int ct_just_once=0x7f090060;
        public static final int ct_notice=0x7f090051;
        public static final int ct_please_select=0x7f09005f;
        public static final int ct_preorder=0x7f09004f;
        public static final int ct_room_preorder=0x7f09004d;
        public static final int ct_searching_line=0x7f09004b;
        public static final int ct_select_order_time_first=0x7f09004c;
        public static final int cut_song_hint=0x7f09017a;
        /**
         * 公司相关
         */
        public static final int default_company_name=0x7f09016f;
        /**
         * delete操作相关信息
         */
        public static final int delete_failure=0x7f09014e;
        public static final int delete_success=0x7f09014d;
        public static final int deleting=0x7f09014c;
        public static final int done=0x7f090156;
        public static final int douban=0x7f090093;
        public static final int download_faield=0x7f0900a5;
        public static final int download_failed=0x7f09012b;
        public static final int downloading_hint_record=0x7f09012d;
        public static final int downloading_hint_song=0x7f09012c;
        public static final int dropbox=0x7f09009d;
        public static final int drum_hint=0x7f090184;
        public static final int drum_shake_prompt=0x7f090154;
        public static final int em_app_upgrade_fail_then_download_full_packet=0x7f090065;
        public static final int em_better_sendpic_with_wifi_in_ktv=0x7f090063;
        public static final int em_bind_fail=0x7f090047;
        public static final int em_bind_fail_notsupport_dabang=0x7f090048;
        public static final int em_bind_fail_with_wifi=0x7f090046;
        public static final int em_bind_fail_without_wifi=0x7f090045;
        public static final int em_bindcode_format_error=0x7f090040;
        public static final int em_bindcode_format_invalid=0x7f090042;
        public static final int em_bindcode_format_not_supported=0x7f090041;
        public static final int em_bindcode_info=0x7f090043;
        public static final int em_bindroom_first=0x7f09005e;
        public static final int em_error_bindcode=0x7f090032;
        public static final int em_follow_fail=0x7f09005b;
        public static final int em_follow_success=0x7f090059;
        public static final int em_home_tab_member_notice=0x7f090069;
        public static final int em_info_not_completed=0x7f090056;
    };
}
