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
    public static final class integer {
        public static final int KtvLogoView_LogoRotate=0x7f0d0000;
    }
    public static final class id {
        public static final int IntonationPageDownloadingView_backButton=0x7f0700eb;
        public static final int IntonationPageDownloadingView_downloadFailedHintView=0x7f0700ef;
        public static final int IntonationPageDownloadingView_downloadPauseBtn=0x7f0700f2;
        public static final int IntonationPageDownloadingView_downloadProgressText=0x7f0700ee;
        public static final int IntonationPageDownloadingView_downloadProgressView=0x7f0700f0;
        public static final int IntonationPageDownloadingView_downloadResumeBtn=0x7f0700f3;
        public static final int IntonationPageDownloadingView_downloadingHintText=0x7f0700ed;
        public static final int IntonationPageDownloadingView_downloadingHintView=0x7f0700ec;
        public static final int IntonationPageDownloadingView_useWifiHintView=0x7f0700f1;
        public static final int IntonationPageMainView_backButton=0x7f0700f9;
        public static final int IntonationPageMainView_countDownView=0x7f0700fe;
        public static final int IntonationPageMainView_feedBackText=0x7f0700fa;
        public static final int IntonationPageMainView_intonationContainer=0x7f0700fd;
        public static final int IntonationPageMainView_karaokeLyricContainer=0x7f0700ff;
        public static final int IntonationPageMainView_playCtrlBtnPause=0x7f070105;
        public static final int IntonationPageMainView_playCtrlBtnPlay=0x7f070106;
        public static final int IntonationPageMainView_playCtrlBtnStop=0x7f070107;
        public static final int IntonationPageMainView_playCtrlBtnVocalOff=0x7f070103;
        public static final int IntonationPageMainView_playCtrlBtnVocalOn=0x7f070104;
        public static final int IntonationPageMainView_playCtrlBtnVolume=0x7f070108;
        public static final int IntonationPageMainView_playCtrlMask=0x7f070109;
        public static final int IntonationPageMainView_scoreText=0x7f0700fb;
        public static final int IntonationPageMainView_scoreUnitText=0x7f0700fc;
        public static final int IntonationPageMainView_singerNameText=0x7f0700f6;
        public static final int IntonationPageMainView_songCoverContainer=0x7f0700f7;
        public static final int IntonationPageMainView_songCoverImage=0x7f0700f8;
        public static final int IntonationPageMainView_songNameText=0x7f0700f5;
        public static final int IntonationPageMainView_songTimeCur=0x7f070100;
        public static final int IntonationPageMainView_songTimeProgress=0x7f070102;
        public static final int IntonationPageMainView_songTimeTotal=0x7f070101;
        public static final int IntonationPageMainView_statusImage=0x7f0700f4;
        public static final int IntonationPageResultView_feedBackText=0x7f07010e;
        public static final int IntonationPageResultView_restartButton=0x7f070112;
        public static final int IntonationPageResultView_saveButton=0x7f070111;
        public static final int IntonationPageResultView_shareButton=0x7f070110;
        public static final int IntonationPageResultView_songCoverContainer=0x7f07010a;
        public static final int IntonationPageResultView_songCoverImage=0x7f07010b;
        public static final int IntonationPageResultView_songRecordTimeText=0x7f07010d;
        public static final int IntonationPageResultView_songScoreText=0x7f07010c;
        public static final int IntonationPageResultView_uploadButton=0x7f07010f;
        public static final int __content=0x7f07002c;
        public static final int __top_view=0x7f07002b;
        public static final int acoustics_grade_rating_bar=0x7f0701ad;
        public static final int activity_cover_view=0x7f0700d1;
        public static final int activity_empty_view=0x7f0700d5;
        public static final int activity_gridview=0x7f0700d4;
        public static final int activity_image=0x7f0700cf;
        public static final int activity_layout=0x7f0701a5;
        public static final int activity_layout_container=0x7f0701b2;
        public static final int activity_list=0x7f0700d3;
        public static final int activity_more=0x7f0700d2;
        public static final int activity_name=0x7f0702a4;
        public static final int activity_num=0x7f07024a;
        public static final int activity_page_indicator=0x7f0701b5;
        public static final int activity_pic_view_pager=0x7f0701b4;
        public static final int activity_rank=0x7f0702a5;
        public static final int activity_text=0x7f0700d0;
        public static final int ad_image=0x7f07006a;
        public static final int ad_layout=0x7f0701a4;
        public static final int addFollowed=0x7f070244;
        public static final int add_picture=0x7f070220;
        public static final int add_song=0x7f07012b;
        public static final int address=0x7f07011a;
        public static final int agree_check_box=0x7f070230;
        public static final int album_bg=0x7f07021d;
        public static final int album_cover=0x7f07029c;
        public static final int album_cover_bg=0x7f070299;
        public static final int album_cover_layout=0x7f07029a;
        public static final int album_image=0x7f07029b;
        public static final int album_imageview=0x7f070174;
        public static final int album_layout=0x7f070298;
        public static final int album_pin=0x7f07029d;
        public static final int albumview_1=0x7f07027a;
        public static final int albumview_2=0x7f07027b;
        public static final int albumview_3=0x7f07027c;
        public static final int alwaysScroll=0x7f070019;
        public static final int animation_layout=0x7f07005d;
        public static final int animation_mark=0x7f0701c8;
        public static final int animation_view=0x7f07005e;
        public static final int appImage=0x7f07006d;
        public static final int apptitle=0x7f07006f;
        public static final int appversion=0x7f070070;
        public static final int around_btn=0x7f07009d;
        public static final int around_distance=0x7f07009f;
        public static final int around_dynamic_info=0x7f0700a1;
        public static final int around_icon=0x7f07009b;
        public static final int around_location_icon=0x7f07009e;
        public static final int around_nickname=0x7f07009c;
        public static final int arrive_ktv_time=0x7f07022a;
        public static final int arrive_time=0x7f07007d;
        public static final int arrow_right=0x7f070086;
        public static final int auto_fit=0x7f070020;
        public static final int auto_focus=0x7f070024;
        public static final int back=0x7f07003b;
        public static final int bg_image=0x7f070069;
        public static final int bg_image_view=0x7f07013b;
        public static final int bg_imageview=0x7f07023e;
        public static final int bind=0x7f07032c;
        public static final int bind_password=0x7f07032b;
        public static final int bind_username=0x7f07032a;
        public static final int black_cover=0x7f07021e;
        public static final int blank_right_layout=0x7f07008c;
        public static final int blessing_layout=0x7f0700e7;
        public static final int booing=0x7f0700e1;
        public static final int booing_local_network=0x7f0700e5;
        public static final int book_btn=0x7f070208;
        public static final int book_room=0x7f070079;
        public static final int book_room_table_veiw=0x7f07007a;
        public static final int book_state=0x7f070184;
        public static final int book_time=0x7f070198;
        public static final int bookale_status=0x7f0702b1;
        public static final int both=0x7f070003;
        public static final int bottom=0x7f07000d;
        public static final int bottom_div_line=0x7f070213;
        public static final int bottom_gap_view=0x7f070277;
        public static final int bottom_icons_layout=0x7f07016c;
        public static final int bottom_label=0x7f07016b;
        public static final int bottom_layout=0x7f0700a0;
        public static final int bottom_panel=0x7f070066;
        public static final int bottom_panel_stub=0x7f0700ea;
        public static final int bottom_textView=0x7f0701fc;
        public static final int bottom_txt1=0x7f070073;
        public static final int bottom_txt2=0x7f070074;
        public static final int brief=0x7f070183;
        public static final int brow_grid_view=0x7f0701c5;
        public static final int brow_icon=0x7f0701c6;
        public static final int brow_name=0x7f0701c7;
        public static final int btn_activity=0x7f070249;
        public static final int btn_medal=0x7f070248;
        public static final int btn_open=0x7f0700ce;
        public static final int btn_personal_info=0x7f07024b;
        public static final int btn_record=0x7f070246;
        public static final int btn_reload=0x7f07018c;
        public static final int btn_type=0x7f0700ba;
        public static final int busline=0x7f070040;
        public static final int buy_btn=0x7f0701cb;
        public static final int cabasa=0x7f0700e3;
        public static final int center=0x7f070014;
        public static final int center_horizontal=0x7f070012;
        public static final int center_layout=0x7f070084;
        public static final int center_vertical=0x7f070010;
        public static final int centermainlabel=0x7f0702c3;
        public static final int centersub_leftlabel=0x7f07008e;
        public static final int centersub_rightlabel=0x7f07008f;
        public static final int centersublabel=0x7f0702c4;
        public static final int change_phone_number=0x7f07018f;
        public static final int check_imageview=0x7f070270;
        public static final int check_layout=0x7f07026f;
        public static final int check_view=0x7f07028f;
        public static final int cheer=0x7f0700e0;
        public static final int cheer_layout=0x7f070052;
        public static final int cheer_local_network=0x7f0700e4;
        public static final int cheer_view_flipper=0x7f0700df;
        public static final int city=0x7f0701a1;
        public static final int city_daren=0x7f0700d6;
        public static final int city_list=0x7f07022d;
        public static final int clear=0x7f0702ba;
        public static final int clip_horizontal=0x7f070017;
        public static final int clip_vertical=0x7f070016;
        public static final int closeBtn=0x7f070293;
        public static final int close_btn=0x7f070050;
        public static final int columnWidth=0x7f07001e;
        public static final int comapny_brief_label=0x7f0701a9;
        public static final int commend_layout=0x7f070171;
        public static final int commend_unreadnum_view=0x7f070172;
        public static final int comment_count_label=0x7f07027e;
        public static final int comment_layout=0x7f07016f;
        public static final int comment_logo=0x7f070211;
        public static final int comment_unreadnum_view=0x7f070170;
        public static final int comments=0x7f070212;
        public static final int company_Label=0x7f070179;
        public static final int company_info_layout=0x7f0701b1;
        public static final int company_name=0x7f0702a2;
        public static final int confirm_book=0x7f070199;
        public static final int contacts_layout=0x7f070097;
        public static final int container=0x7f07007b;
        public static final int content=0x7f070045;
        public static final int content_label=0x7f07016a;
        public static final int content_layout=0x7f0701fa;
        public static final int content_view=0x7f07028e;
        public static final int count=0x7f0702bb;
        public static final int count_view=0x7f0702c9;
        public static final int coverage_layer=0x7f07011e;
        public static final int cur_bind_phone=0x7f0701cf;
        public static final int custom_input_view=0x7f07028c;
        public static final int customer_head_portrait=0x7f070215;
        public static final int customer_name=0x7f070196;
        public static final int customer_phone=0x7f070197;
        public static final int cut_song=0x7f070049;
        public static final int daren=0x7f0701b3;
        public static final int daren_empty_view=0x7f0700d9;
        public static final int daren_gridview=0x7f0700d8;
        public static final int daren_layout=0x7f0701a6;
        public static final int daren_more=0x7f0700d7;
        public static final int daren_pic_gridview=0x7f0701b8;
        public static final int daren_status_text=0x7f0701b9;
        public static final int darenbang_layout=0x7f0701b7;
        public static final int date=0x7f0702a3;
        public static final int decode=0x7f070025;
        public static final int decode_failed=0x7f070026;
        public static final int decode_succeeded=0x7f070027;
        public static final int del_picture=0x7f070224;
        public static final int delete_order=0x7f070203;
        public static final int detail=0x7f0700ab;
        public static final int disabled=0x7f070000;
        public static final int discount_msg=0x7f0701c9;
        public static final int down_layout=0x7f070051;
        public static final int down_textview=0x7f070094;
        public static final int download_progress_bar=0x7f0701cc;
        public static final int driving=0x7f070041;
        public static final int drum=0x7f0700e2;
        public static final int duration=0x7f070286;
        public static final int duration_label=0x7f07017b;
        public static final int dynamic_cell_layout=0x7f0701bc;
        public static final int dynamic_empty_view=0x7f0701bd;
        public static final int dynamic_layout=0x7f0701ba;
        public static final int ecard=0x7f0701f2;
        public static final int ecard_text=0x7f0701f3;
        public static final int edit_layout=0x7f07026e;
        public static final int edit_text=0x7f0702b9;
        public static final int emoji_btn=0x7f070063;
        public static final int emoji_view=0x7f070068;
        public static final int emoticon_layout=0x7f070057;
        public static final int empty_view=0x7f0700b0;
		public static final int environment_grade_rating_bar=0x7f0701af;
		public static final int event_content=0x7f070238;
		public static final int event_detail_content=0x7f07016d;
		public static final int event_detail_contextImage=0x7f070170;
		public static final int event_detail_nickname=0x7f07016b;
		public static final int event_detail_playMusic=0x7f07016f;
		public static final int event_detail_portrait=0x7f070169;
		public static final int event_detail_quoteContent=0x7f07016e;
		public static final int event_detail_time=0x7f07016c;
		public static final int event_location_logo=0x7f07016a;
		public static final int event_maintext=0x7f07023a;
		public static final int event_subtext=0x7f07023b;
		public static final int event_time=0x7f070237;
		public static final int experience=0x7f070243;
		public static final int experience_layout=0x7f070242;
		public static final int feedback=0x7f0701a0;
		public static final int feedback_contact=0x7f070302;
		public static final int feedback_content=0x7f070303;
		public static final int feedback_edit_text=0x7f0701b0;
		public static final int fill=0x7f070015;
		public static final int fill_horizontal=0x7f070013;
		public static final int fill_vertical=0x7f070011;
		public static final int find_fail_info=0x7f070308;
		public static final int find_get_validate=0x7f070306;
		public static final int find_password_btn=0x7f07030d;
		public static final int find_phonenumber=0x7f070304;
		public static final int find_success_info=0x7f070307;
		public static final int find_validate=0x7f070305;
		public static final int fl_inner=0x7f07025c;
		public static final int flash_light=0x7f070268;
		public static final int flash_light_layout=0x7f070267;
		public static final int flip=0x7f070008;
		public static final int follow=0x7f07011c;
		public static final int friend_dynamic=0x7f0701e1;
		public static final int friend_dynamic_bg=0x7f0700c0;
		public static final int friend_dynamic_image_layout=0x7f0701e2;
		public static final int friend_inner_layout=0x7f0701da;
		public static final int friend_layout=0x7f07016d;
		public static final int friend_notice_icon=0x7f0700c5;
		public static final int friend_notice_image=0x7f0700c7;
		public static final int friend_notice_layout=0x7f0700c4;
		public static final int friend_notice_num=0x7f0700c8;
		public static final int friend_notice_text=0x7f0700c6;
		public static final int friend_num=0x7f0701db;
		public static final int friend_unreadnum_view=0x7f07016e;
		public static final int friend_valid_content=0x7f0700c9;
		public static final int friend_valid_sumbit=0x7f0700ca;
		public static final int gap_below_mv=0x7f0701ee;
		public static final int get_valid_code=0x7f070234;
		public static final int get_verify_code=0x7f0701d3;
		public static final int gif_view=0x7f07013a;
		public static final int gold_coin_layout=0x7f0701dd;
		public static final int gold_coin_num=0x7f0701de;
		public static final int grid_view=0x7f070323;
		public static final int grid_view_text=0x7f0701a8;
		public static final int gridview=0x7f070009;
		public static final int group=0x7f070023;
		public static final int head_arrowImageView=0x7f0700a3;
		public static final int head_contentLayout=0x7f0700a2;
		public static final int head_lastUpdatedTextView=0x7f0700a6;
		public static final int head_progressBar=0x7f0700a4;
		public static final int head_tipsTextView=0x7f0700a5;
		public static final int header_container=0x7f07023d;
		public static final int hear=0x7f07011b;
		public static final int hint=0x7f07022f;
		public static final int hint_layout=0x7f070269;
		public static final int horizontal=0x7f07001b;
		public static final int horizontal_listview=0x7f07005c;
		public static final int i_know_btn=0x7f070091;
		public static final int icon_image_circle=0x7f070166;
		public static final int icon_image_rect=0x7f070165;
		public static final int ignore_btn=0x7f07006c;
		public static final int imageBox=0x7f0700cc;
		public static final int imageView=0x7f070135;
		public static final int imageView1=0x7f0700cb;
		public static final int image_load_view_tag=0x7f07002a;
		public static final int image_type=0x7f0700bb;
		public static final int image_user_gender=0x7f070241;
		public static final int image_user_portrait=0x7f07023f;
		public static final int image_view=0x7f070139;
		public static final int img_describe=0x7f070121;
		public static final int img_event_logo=0x7f070239;
		public static final int img_join_activity_logo=0x7f070114;
		public static final int img_load_progressbar=0x7f07011f;
		public static final int img_title=0x7f070120;
		public static final int index=0x7f0700ad;
		public static final int indicator=0x7f070326;
		public static final int input_phone_hint=0x7f0701d0;
		public static final int interaction_container=0x7f0700dd;
		public static final int introduction=0x7f0701ce;
		public static final int join=0x7f07018a;
		public static final int join_activity_name=0x7f070115;
		public static final int join_activity_score=0x7f070117;
		public static final int join_activity_songname=0x7f070116;
		public static final int kmbox_text=0x7f0701f6;
		public static final int kmebox=0x7f0701f5;
		public static final int ktv_address=0x7f070204;
		public static final int ktv_brief_introduction=0x7f0701aa;
		public static final int ktv_entry=0x7f070142;
		public static final int ktv_list=0x7f070191;
		public static final int ktv_list_item_view=0x7f070118;
		public static final int ktv_name=0x7f070140;
		public static final int ktv_phone=0x7f070141;
		public static final int large_iamge_parent_layout=0x7f07011d;
		public static final int larger_show=0x7f0700ac;
		public static final int layout=0x7f070193;
		public static final int left=0x7f07000e;
		public static final int left_center_imageview=0x7f0702c5;
		public static final int left_center_textview=0x7f070089;
		public static final int left_icon=0x7f070085;
		public static final int left_image=0x7f0702c2;
		public static final int left_label=0x7f07015d;
		public static final int left_layout=0x7f070088;
		public static final int left_up_image=0x7f070090;
		public static final int left_view=0x7f070297;
		public static final int light=0x7f070033;
		public static final int light_layout=0x7f070032;
		public static final int light_text=0x7f070034;
		public static final int light_view=0x7f070035;
		public static final int line=0x7f0700af;
		public static final int line1=0x7f070058;
		public static final int line2=0x7f07005b;
		public static final int line_vertical=0x7f070294;
		public static final int linearLayout0=0x7f070312;
		public static final int linearLayout1=0x7f07018b;
		public static final int linearLayout2=0x7f0702fd;
		public static final int linearLayoutusername=0x7f07030f;
		public static final int list=0x7f0700a9;
		public static final int list_empty_view=0x7f070192;
		public static final int list_view=0x7f070044;
		public static final int load_more=0x7f070042;
		public static final int load_status_view=0x7f070289;
		public static final int local_song_cell_btn=0x7f070125;
		public static final int local_song_cell_content=0x7f070129;
		public static final int local_song_cell_icon=0x7f070128;
		public static final int local_song_cell_song_name=0x7f070126;
		public static final int local_song_check_imageview=0x7f070131;
		public static final int local_song_check_layout=0x7f070130;
		public static final int local_song_complete_btn=0x7f070137;
		public static final int local_song_content_text=0x7f070136;
		public static final int local_song_count_text=0x7f070133;
		public static final int local_song_count_text_fail=0x7f070134;
		public static final int local_song_help_btn=0x7f070124;
		public static final int local_song_layout=0x7f070127;
		public static final int local_song_no_lrc_complete_btn=0x7f070132;
		public static final int local_song_no_lrc_content=0x7f07012f;
		public static final int local_song_no_lrc_title=0x7f07012e;
		public static final int local_song_sync_btn=0x7f070123;
		public static final int location=0x7f0702d0;
		public static final int login=0x7f07030e;
		public static final int login_password=0x7f07030c;
		public static final int login_username=0x7f07030b;
		public static final int logo=0x7f070119;
		public static final int logo_imageview=0x7f070181;
		public static final int main_Label=0x7f070169;
		public static final int main_layout=0x7f0700de;
		public static final int main_progressbar=0x7f07013c;
		public static final int main_title=0x7f070271;
		public static final int mainlabel=0x7f070087;
		public static final int mainlayout=0x7f070168;
		public static final int manualOnly=0x7f070004;
		public static final int map_view=0x7f07003d;
		public static final int match_container=0x7f070143;
		public static final int match_pic=0x7f070144;
		public static final int medal_dialog_close_btn=0x7f07014e;
		public static final int medal_dialog_medal_content1=0x7f07014c;
		public static final int medal_dialog_medal_content2=0x7f07014d;
		public static final int medal_dialog_medal_icon=0x7f07014a;
		public static final int medal_dialog_medal_layout=0x7f070148;
		public static final int medal_dialog_medal_name=0x7f070149;
		public static final int medal_dialog_medal_time=0x7f07014b;
		public static final int medal_item_board=0x7f070150;
		public static final int medal_item_icon_one=0x7f070154;
		public static final int medal_item_icon_one_layout=0x7f070152;
		public static final int medal_item_icon_one_text=0x7f070153;
		public static final int medal_item_icon_three=0x7f07015c;
		public static final int medal_item_icon_three_layout=0x7f07015a;
		public static final int medal_item_icon_three_text=0x7f07015b;
		public static final int medal_item_icon_two=0x7f070157;
		public static final int medal_item_icon_two_layout=0x7f070155;
		public static final int medal_item_icon_two_text=0x7f070156;
		public static final int medal_item_layout=0x7f070151;
		public static final int medal_item_state_text=0x7f070159;
		public static final int medal_item_text_icon=0x7f070158;
		public static final int medal_item_top_bg=0x7f07014f;
		public static final int medal_layout=0x7f0701df;
		public static final int medal_listview=0x7f070147;
		public static final int medal_num=0x7f0701e0;
		public static final int message=0x7f0701e5;
		public static final int message_num_text=0x7f0701e6;
		public static final int mic_volume_decrease=0x7f07004c;
		public static final int mic_volume_increase=0x7f07004d;
		public static final int micro_sound=0x7f070037;
		public static final int micro_sound_layout=0x7f070036;
		public static final int micro_text=0x7f070038;
		public static final int micro_view=0x7f070039;
		public static final int middle_container=0x7f07015e;
		public static final int middle_edit=0x7f070161;
		public static final int middle_label=0x7f07015f;
		public static final int middle_layout=0x7f070071;
		public static final int middle_line=0x7f070178;
		public static final int middle_notice=0x7f070160;
		public static final int modify_order=0x7f070202;
		public static final int monthday=0x7f0702d1;
		public static final int more_btn=0x7f0700e8;
		public static final int more_dynamic_textview=0x7f0701be;
		public static final int msg_bar=0x7f070061;
		public static final int msg_edit_text=0x7f070060;
		public static final int msg_text=0x7f0702a6;
		public static final int music_volume_decrease=0x7f07004e;
		public static final int music_volume_increase=0x7f07004f;
		public static final int mute=0x7f0700e6;
		public static final int mv_text=0x7f0701ec;
		public static final int my_brief_layout=0x7f0701d6;
		public static final int my_friend_layout=0x7f0701d9;
		public static final int my_image=0x7f0701d7;
		public static final int my_kmall=0x7f0701e7;
		public static final int my_location=0x7f070043;
		public static final int my_mv=0x7f0701eb;
		public static final int my_name=0x7f0701d8;
		public static final int my_pk_entry=0x7f0701ef;
		public static final int my_pk_entry_top_gap=0x7f0701f4;
		public static final int mzsm_txt=0x7f070072;
		public static final int name=0x7f070082;
		public static final int nameText=0x7f070279;
		public static final int name_Label=0x7f070176;
		public static final int name_label=0x7f070081;
		public static final int navibar_group=0x7f07003e;
		public static final int navigation_bar=0x7f070245;
		public static final int new_bind_phone=0x7f0701d1;
		public static final int new_dynamic_friend_image=0x7f0701e3;
		public static final int new_dynamic_icon=0x7f0701e4;
		public static final int new_flag=0x7f0700ae;
		public static final int new_friend_num=0x7f0701dc;
		public static final int new_mv_num=0x7f0701ed;
		public static final int new_record_num=0x7f0701ea;
		public static final int newest_dynamic_textview=0x7f0701bb;
		public static final int nextsonglabel=0x7f070047;
		public static final int nextsonglabel_layout=0x7f070046;
		public static final int nickname=0x7f070099;
		public static final int none=0x7f07001c;
		public static final int normal=0x7f070018;
		public static final int notice_image=0x7f0701f7;
		public static final int notice_image_empty=0x7f0700be;
		public static final int notice_label=0x7f0701f8;
		public static final int notice_layout=0x7f070327;
		public static final int notice_line1=0x7f0702b2;
		public static final int notice_line2_center=0x7f0702b4;
		public static final int notice_line2_left=0x7f0702b3;
		public static final int notice_line2_right=0x7f0702b5;
		public static final int notice_line3_center=0x7f0702b7;
		public static final int notice_line3_left=0x7f0702b6;
		public static final int notice_line3_right=0x7f0702b8;
		public static final int notice_progressBar=0x7f0701fb;
		public static final int notice_text_empty=0x7f0700bf;
		public static final int notice_view=0x7f070328;
		public static final int notification_icon=0x7f07017d;
		public static final int notification_text=0x7f07017f;
		public static final int notification_time=0x7f070180;
		public static final int notification_title=0x7f07017e;
		public static final int num_section=0x7f070190;
		public static final int order=0x7f0701f0;
		public static final int order_details_arrive_time=0x7f07019b;
		public static final int order_details_book_people_name=0x7f07019d;
		public static final int order_details_book_phone=0x7f07019e;
		public static final int order_details_book_time=0x7f07019f;
		public static final int order_details_room_type=0x7f07019c;
		public static final int order_list=0x7f070206;
		public static final int order_num=0x7f0701fd;
		public static final int order_number=0x7f070185;
		public static final int order_person=0x7f0701fe;
		public static final int order_phone=0x7f0701ff;
		public static final int order_status=0x7f070201;
		public static final int order_text=0x7f0701f1;
		public static final int order_time=0x7f070200;
		public static final int ori_acc=0x7f070048;
		public static final int owned_status_view_flipper=0x7f0701ca;
		public static final int package_name=0x7f0700aa;
		public static final int page_indicator=0x7f0701c1;
		public static final int pager=0x7f070325;
		public static final int pager_indicator=0x7f07005a;
		public static final int path=0x7f07003c;
		public static final int pause_btn=0x7f07021b;
		public static final int pause_play=0x7f07004a;
		public static final int percentView=0x7f070292;
		public static final int phone=0x7f07007f;
		public static final int phone_label=0x7f07007e;
		public static final int phone_number=0x7f07018e;
		public static final int pic=0x7f0700db;
		public static final int picImage=0x7f070278;
		public static final int pick_contace=0x7f070080;
		public static final int picksong_bind_btn=0x7f070257;
		public static final int picksong_bind_btn_cover=0x7f070258;
		public static final int picksong_bind_layout=0x7f070256;
		public static final int picksong_center_layout=0x7f07024c;
		public static final int picksong_history=0x7f070253;
		public static final int picksong_left_shadow=0x7f070254;
		public static final int picksong_localsong=0x7f070252;
		public static final int picksong_rank=0x7f070250;
		public static final int picksong_right_shadow=0x7f070255;
		public static final int picksong_searchbar=0x7f070259;
		public static final int picksong_singer_bg=0x7f07024d;
		public static final int picksong_singer_cover=0x7f07024f;
		public static final int picksong_singer_fb=0x7f07024e;
		public static final int picksong_zhuangti=0x7f070251;
		public static final int pictur_count=0x7f0701c2;
		public static final int picture_info=0x7f0701c4;
		public static final int picture_viewpager=0x7f0701c0;
		public static final int plain=0x7f070022;
		public static final int play_btn=0x7f07021a;
		public static final int play_count_label=0x7f070280;
		public static final int play_loading_cricle=0x7f070219;
		public static final int playback_number=0x7f070217;
		public static final int player_viewflipper=0x7f070218;
		public static final int position=0x7f0702cd;
		public static final int praise=0x7f070210;
		public static final int praise_count_label=0x7f07027f;
		public static final int praise_layout=0x7f07020e;
		public static final int praise_logo=0x7f07020f;
		public static final int preview_view=0x7f070261;
		public static final int progressBar=0x7f070329;
		public static final int progressBar1=0x7f07017c;
		public static final int progressLayout=0x7f070291;
		public static final int progressView=0x7f07028a;
		public static final int progress_bar=0x7f070138;
		public static final int progress_text=0x7f0701cd;
		public static final int pullDownFromTop=0x7f070005;
		public static final int pullFromEnd=0x7f070002;
		public static final int pullFromStart=0x7f070001;
		public static final int pullUpFromBottom=0x7f070006;
		public static final int pull_list_view=0x7f07023c;
		public static final int pull_refresh_listview=0x7f0701bf;
		public static final int pull_refresh_scrollview=0x7f0701a3;
		public static final int pull_scroll_view=0x7f0701d5;
		public static final int pull_to_refresh_image=0x7f07025d;
		public static final int pull_to_refresh_progress=0x7f07025e;
		public static final int pull_to_refresh_sub_text=0x7f070260;
		public static final int pull_to_refresh_text=0x7f07025f;
		public static final int qq_connect=0x7f07030a;
		public static final int qrcode_image=0x7f070209;
		public static final int qrcode_panel=0x7f070263;
		public static final int quit=0x7f070029;
		public static final int rank_pic=0x7f070273;
		public static final int record=0x7f0701e8;
		public static final int record_comment_cell_content=0x7f070284;
		public static final int record_comment_cell_nickname=0x7f070282;
		public static final int record_comment_cell_portrait=0x7f070281;
		public static final int record_comment_cell_time=0x7f070283;
		public static final int record_info_layout=0x7f07029e;
		public static final int record_num=0x7f070247;
		public static final int record_text=0x7f0701e9;
		public static final int refresh_list_view=0x7f07020b;
		public static final int register=0x7f07031b;
		public static final int register_notice=0x7f070317;
		public static final int register_password=0x7f07031a;
		public static final int register_user_icon=0x7f070316;
		public static final int register_user_nickname=0x7f070318;
		public static final int register_username=0x7f070319;
		public static final int remark=0x7f0702a1;
		public static final int remark_layout=0x7f0702a0;
		public static final int remind=0x7f070187;
		public static final int remote_control_btn=0x7f070226;
		public static final int remote_control_container=0x7f070225;
		public static final int report_btn=0x7f07028d;
		public static final int request_preview_frame=0x7f070028;
		public static final int reset_change_password_edit=0x7f070320;
		public static final int reset_password_edit=0x7f070321;
		public static final int reset_username_text=0x7f07031f;
		public static final int resname=0x7f070285;
		public static final int resong=0x7f07004b;
		public static final int retry_to_upload=0x7f0702a7;
		public static final int right=0x7f07000f;
		public static final int right_center_imageview=0x7f07008b;
		public static final int right_deleteview=0x7f070175;
		public static final int right_icon=0x7f070163;
		public static final int right_label=0x7f070162;
		public static final int right_layout=0x7f07008a;
		public static final int right_view=0x7f070296;
		public static final int rl=0x7f0700a7;
		public static final int room_cost_info=0x7f07007c;
		public static final int room_member_dynamic_content=0x7f0702aa;
		public static final int room_member_dynamic_icon=0x7f0702a8;
		public static final int room_member_dynamic_image=0x7f0702ab;
		public static final int room_member_dynamic_name=0x7f0702a9;
		public static final int room_member_login_btn=0x7f0702ad;
		public static final int room_member_notice_content=0x7f0702af;
		public static final int room_member_notice_image=0x7f0702ae;
		public static final int room_member_notice_login_btn=0x7f0702b0;
		public static final int room_memeber_login_content=0x7f0702ac;
		public static final int room_price=0x7f070078;
		public static final int room_status=0x7f070077;
		public static final int room_type=0x7f070186;
		public static final int room_type_info=0x7f070075;
		public static final int room_type_name=0x7f070076;
		public static final int room_type_wheel=0x7f070194;
		public static final int rotate=0x7f070007;
		public static final int save_large_imgview=0x7f070122;
		public static final int scan_qrcode=0x7f07020a;
		public static final int score=0x7f070288;
		public static final int score_label=0x7f07027d;
		public static final int scrollview=0x7f07000b;
		public static final int search_btn=0x7f070229;
		public static final int search_icon=0x7f0700b9;
		public static final int search_layout=0x7f070095;
		public static final int search_list=0x7f07022e;
		public static final int search_view=0x7f070228;
		public static final int search_view_container=0x7f070227;
		public static final int searchbar=0x7f0702bd;
		public static final int searchbar_editview=0x7f07025b;
		public static final int searchbar_icon=0x7f07025a;
		public static final int searchbar_layout=0x7f0702be;
		public static final int searchview_clear_btn=0x7f0700bd;
		public static final int searchview_edit=0x7f0700bc;
		public static final int searchview_layout=0x7f0702c1;
		public static final int second_title=0x7f070272;
		public static final int seek=0x7f070113;
		public static final int seek_bar_layout=0x7f07021f;
		public static final int selfinfo_layout=0x7f07006e;
		public static final int send_btn=0x7f0700e9;
		public static final int send_more=0x7f070056;
		public static final int send_picture=0x7f070054;
		public static final int send_text=0x7f070053;
		public static final int service=0x7f07002f;
		public static final int service_grade_rating_bar=0x7f0701ae;
		public static final int service_layout=0x7f07002e;
		public static final int service_text=0x7f070030;
		public static final int service_view=0x7f070031;
		public static final int sex=0x7f0700c3;
		public static final int sex_icon=0x7f070216;
		public static final int share=0x7f0701c3;
		public static final int share_image=0x7f070295;
		public static final int share_layout=0x7f07020c;
		public static final int share_logo=0x7f07020d;
		public static final int shortcut_keyboard=0x7f07026d;
		public static final int shortcut_layout=0x7f07026a;
		public static final int show_hint_textview=0x7f07026c;
		public static final int show_hint_view=0x7f07026b;
		public static final int show_picture=0x7f070223;
		public static final int show_time=0x7f07006b;
		public static final int sina_layout=0x7f070098;
		public static final int sina_weibo=0x7f070309;
		public static final int singer_icon=0x7f0702bf;
		public static final int singer_name=0x7f0702c0;
		public static final int small=0x7f070021;
		public static final int song1=0x7f070274;
		public static final int song2=0x7f070275;
		public static final int song3=0x7f070276;
		public static final int song_info=0x7f07012a;
		public static final int song_name=0x7f07029f;
		public static final int songcentermainlabel=0x7f07008d;
		public static final int songlist_blanklayout=0x7f07013d;
		public static final int songlist_recommendlayout=0x7f07013f;
		public static final int songlist_searchviewlayout=0x7f07013e;
		public static final int spacingWidth=0x7f07001d;
		public static final int spacingWidthUniform=0x7f07001f;
		public static final int src_data_layout=0x7f0702ca;
		public static final int src_image_view=0x7f0702cb;
		public static final int src_text_view=0x7f0702cc;
		public static final int start_book=0x7f070083;
		public static final int statement=0x7f070231;
		public static final int status=0x7f070182;
		public static final int status_book_time=0x7f07019a;
		public static final int status_container=0x7f070145;
		public static final int status_msg=0x7f070146;
		
		public static final int status_text=0x7f07012d;
		
		public static final int stbmainlabel=0x7f0702c6;
		
		public static final int sublabel=0x7f070177;
		
		public static final int subleftlabel=0x7f0702c7;
		
		public static final int submit=0x7f0701d4;
		
		public static final int subtitle_layout=0x7f070324;
		
		public static final int sungnum_view=0x7f0702c8;
		
		public static final int tab_layout=0x7f070096;
		
		public static final int table_view_container=0x7f070205;
		
		public static final int take_pic=0x7f0700da;
		
		public static final int take_picture=0x7f070055;
		
		public static final int talent_name=0x7f0702cf;
		
		public static final int talent_pic=0x7f0702ce;
		
		public static final int template_layout=0x7f07028b;
		
		public static final int text=0x7f0702bc;
		
		public static final int textView0=0x7f070313;
		
		public static final int textView1=0x7f0700cd;
		
		public static final int textView2=0x7f070232;
		
		public static final int textView3=0x7f070287;
		
		public static final int textViewusernamelabel=0x7f070310;
		
		public static final int text_count=0x7f070221;
		
		public static final int text_max_num=0x7f070065;
		
		public static final int text_num=0x7f070064;
		
		public static final int text_template_btn=0x7f070062;
		
		public static final int text_template_list=0x7f070067;
		
		public static final int text_user_nickname=0x7f070240;
		
		public static final int text_view=0x7f070339;
		
		public static final int textviewusername=0x7f070311;
		
		public static final int thumb=0x7f0700a8;
		
		public static final int time_Label=0x7f07017a;
		
		public static final int time_distance=0x7f070195;
		
		public static final int time_label=0x7f070167;
		
		public static final int time_picker_wheel=0x7f07022b;
		
		public static final int time_text=0x7f07021c;
		
		public static final int titleView=0x7f070290;
		
		public static final int title_back=0x7f070265;
		
		public static final int title_center=0x7f0701a2;
		
		public static final int title_demo=0x7f070266;
		
		public static final int title_layout=0x7f070264;
		
		public static final int title_view=0x7f070322;
		
		public static final int toast_checkbox=0x7f070092;
		
		public static final int top=0x7f07000c;
		
		public static final int top_layout=0x7f07009a;
		
		public static final int top_line=0x7f070173;
		
		public static final int top_song=0x7f07012c;
		
		public static final int top_textView=0x7f0701f9;
		
		public static final int top_view=0x7f07002d;
		
		public static final int total_grade_rating_bar=0x7f0701ab;
		
		public static final int totla_grade_text=0x7f0701ac;
		
		public static final int touzi=0x7f0700dc;
		
		public static final int tryRV=0x7f07032d;
		
		public static final int umeng_analyse_appIcon=0x7f0702d3;
		
		public static final int umeng_analyse_description=0x7f0702d7;
		
		public static final int umeng_analyse_notification=0x7f0702d5;
		
		public static final int umeng_analyse_progress_bar=0x7f0702d8;
		
		public static final int umeng_analyse_progress_text=0x7f0702d4;
		
		public static final int umeng_analyse_title=0x7f0702d6;
		
		public static final int umeng_feedback_age_spinner=0x7f0702f9;
		
		public static final int umeng_feedback_appIcon=0x7f0702e8;
		
		public static final int umeng_feedback_atomLinearLayout=0x7f0702d9;
		
		public static final int umeng_feedback_atom_left_margin=0x7f0702da;
		
		public static final int umeng_feedback_atom_right_margin=0x7f0702de;
		
		public static final int umeng_feedback_atomtxt=0x7f0702dc;
		
		public static final int umeng_feedback_bottom_sub=0x7f0702e0;
		
		public static final int umeng_feedback_btnSendFb=0x7f0702e2;
		
		public static final int umeng_feedback_bubble=0x7f0702db;
		
		public static final int umeng_feedback_content=0x7f0702f5;
		
		public static final int umeng_feedback_conversation_title=0x7f0702df;
		
		public static final int umeng_feedback_description=0x7f0702ec;
		
		public static final int umeng_feedback_dev_reply=0x7f0702e6;
		
		public static final int umeng_feedback_editTxtFb=0x7f0702e1;
		
		public static final int umeng_feedback_email=0x7f0702f7;
		
		public static final int umeng_feedback_email2=0x7f0702f8;
		
		public static final int umeng_feedback_exitBtn=0x7f0702f0;
		
		public static final int umeng_feedback_feedbackpreview=0x7f0702e5;
		
		public static final int umeng_feedback_gender_spinner=0x7f0702fa;
		
		public static final int umeng_feedback_goback_btn=0x7f0702f3;
		
		public static final int umeng_feedback_imgBtn_submitFb=0x7f0702e3;
		
		public static final int umeng_feedback_name=0x7f0702f6;
		
		public static final int umeng_feedback_new_dev_reply_box=0x7f0702ef;
		
		public static final int umeng_feedback_new_reply_alert_title=0x7f0702ee;
		
		public static final int umeng_feedback_new_reply_notifier=0x7f0702e4;
		
		public static final int umeng_feedback_notification=0x7f0702ea;
		
		public static final int umeng_feedback_progress_bar=0x7f0702ed;
		
		public static final int umeng_feedback_progress_text=0x7f0702e9;
		
		public static final int umeng_feedback_rootId=0x7f0702f2;
		
		public static final int umeng_feedback_see_detail_btn=0x7f0702f1;
		
		public static final int umeng_feedback_see_list_btn=0x7f0702f4;
		
		public static final int umeng_feedback_stateOrTime=0x7f0702dd;
		
		public static final int umeng_feedback_state_or_date=0x7f0702e7;
		
		public static final int umeng_feedback_submit=0x7f0702fb;
		
		public static final int umeng_feedback_title=0x7f0702eb;
		
		public static final int up_textview=0x7f070093;
		
		public static final int user_head=0x7f0700c2;
		
		public static final int user_info_play_btn_layout=0x7f070214;
		
		public static final int user_logo=0x7f07018d;
		
		public static final int user_modify_passwd_first_edit=0x7f070315;
		
		public static final int user_modify_passwd_old_edit=0x7f070314;
		
		public static final int user_name=0x7f0700c1;
		
		public static final int user_nickname=0x7f070236;
		
		public static final int user_portrait=0x7f070235;
		
		public static final int user_register_finish_btn=0x7f07031e;
		
		public static final int user_register_passwd_first_edit=0x7f07031c;
		
		public static final int user_register_passwd_second_edit=0x7f07031d;
		
		public static final int user_register_phone_num_edit=0x7f0702fc;
		
		public static final int user_register_read_declare_btn=0x7f0702ff;
		
		public static final int user_register_readdeclare_checkbox=0x7f0702fe;
		
		public static final int user_register_resend_validatecode_btn=0x7f070301;
		
		public static final int user_register_validate_edit=0x7f070300;
		
		public static final int val_cancel_test=0x7f07003a;
		
		public static final int valid_code=0x7f070233;
		
		public static final int value_view=0x7f070164;
		
		public static final int verify_code=0x7f0701d2;
		
		public static final int vertical=0x7f07001a;
		
		public static final int view=0x7f07005f;
		
		public static final int view_fillper=0x7f0701a7;
		
		public static final int view_filpper=0x7f07022c;
		
		public static final int view_flipper=0x7f070188;
		
		public static final int view_pager=0x7f070059;
		
		public static final int viewer=0x7f070222;
		
		public static final int viewfinder_view=0x7f070262;
		
		public static final int walking=0x7f07003f;
		
		public static final int web_view=0x7f070207;
		
		public static final int web_view_ctrl=0x7f070189;
		
		public static final int webview=0x7f07000a;
		
		public static final int weekday=0x7f0702d2;
		
		public static final int xlistview_footer_content=0x7f07032e;
		
		public static final int xlistview_footer_hint_textview=0x7f070330;
		
		public static final int xlistview_footer_progressbar=0x7f07032f;
		
		public static final int xlistview_header_arrow=0x7f070336;
		
		public static final int xlistview_header_content=0x7f070331;
		
		public static final int xlistview_header_hint_textview=0x7f070333;
		
		public static final int xlistview_header_progressbar=0x7f070337;
		
		public static final int xlistview_header_text=0x7f070332;
		
		public static final int xlistview_header_time=0x7f070335;
		
		public static final int xlistview_header_time_container=0x7f070334;
		
		public static final int youhui_image_view=0x7f070338;
		
		public static final int youhui_layout=0x7f0701b6;
		
    }
    public static final class layout {
        public static final int activity_base=0x7f030000;
        public static final int activity_ctrl=0x7f030001;
        public static final int activity_full_song_test_time=0x7f030002;
        public static final int activity_ktv_map_view=0x7f030003;
        public static final int activity_local_song_list=0x7f030004;
        public static final int activity_remote_control=0x7f030005;
        public static final int activity_stb_send_text=0x7f030006;
        public static final int app_ad_layout=0x7f030007;
        public static final int appdetailview_main=0x7f030008;
        public static final int book_ktv_room_view=0x7f030009;
        public static final int book_room_main_page=0x7f03000a;
        public static final int book_room_main_page_hint_view=0x7f03000b;
        public static final int book_room_start_page=0x7f03000c;
        public static final int collection_entry_cell=0x7f03000d;
        public static final int common_song_custom_cell_layout=0x7f03000e;
        public static final int company_list_toast_layout=0x7f03000f;
        public static final int custom_title_sub_view=0x7f030010;
        public static final int discover_add_friend_page=0x7f030011;
        public static final int discover_add_friend_sex=0x7f030012;
        public static final int discover_around_list_layout=0x7f030013;
        public static final int discover_contact_page=0x7f030014;
        public static final int discover_weibo_page=0x7f030015;
        public static final int divider_line=0x7f030016;
        public static final int elastic_scrollview_head=0x7f030017;
        public static final int emoticon_grid_view_item=0x7f030018;
        public static final int emoticon_intro_view_item=0x7f030019;
        public static final int emoticon_single_view_item=0x7f03001a;
        public static final int emoticon_tab_item=0x7f03001b;
        public static final int empty_view=0x7f03001c;
        public static final int event_detail_content_section=0x7f03001d;
        public static final int evsearchview=0x7f03001e;
        public static final int friend_dynamic_empty_view=0x7f03001f;
        public static final int friend_dynamic_page=0x7f030020;
        public static final int friend_list_header_layout=0x7f030021;
        public static final int friend_notice_layout=0x7f030022;
        public static final int friend_valid_layout=0x7f030023;
        public static final int game_dice_page=0x7f030024;
        public static final int home_activity_grid_view=0x7f030025;
        public static final int home_page_activity_layout=0x7f030026;
        public static final int home_page_daren_layout=0x7f030027;
        public static final int interaction_bottom_panel=0x7f030028;
        public static final int interaction_page=0x7f030029;
        public static final int intonation_page_downloading_view=0x7f03002a;
        public static final int intonation_page_main_view=0x7f03002b;
        public static final int intonation_page_result_view=0x7f03002c;
        public static final int intonation_volumectrl_seekbar=0x7f03002d;
        public static final int join_activity_cell=0x7f03002e;
        public static final int km_box_request_layout=0x7f03002f;
        public static final int ktv_list_item_view=0x7f030030;
        public static final int large_image_layout=0x7f030031;
        public static final int local_song_cell_head=0x7f030032;
        public static final int local_song_cell_layout=0x7f030033;
        public static final int local_song_list_item=0x7f030034;
        public static final int local_song_no_lrc_dialog_layout=0x7f030035;
        public static final int local_song_notice_dialog_layout=0x7f030036;
        public static final int magic_brow_display_view=0x7f030037;
        public static final int main=0x7f030038;
        public static final int mainsongpage_main=0x7f030039;
        public static final int map_popup_view=0x7f03003a;
        public static final int match_list_item=0x7f03003b;
        public static final int medal=0x7f03003c;
        public static final int medal_dialog=0x7f03003d;
        public static final int medal_item=0x7f03003e;
        public static final int member_detail_cell_layout=0x7f03003f;
        public static final int member_task_list_header_layout=0x7f030040;
        public static final int msg_cell_layout=0x7f030041;
        public static final int msglistheader_layout=0x7f030042;
        public static final int mv_loaded_cell=0x7f030043;
        public static final int mv_loading_entry_cell=0x7f030044;
        public static final int notification=0x7f030045;
        public static final int notification_custom_builder=0x7f030046;
        public static final int order_manager_page_company_title_item=0x7f030047;
        public static final int order_manager_page_more_order_history_item=0x7f030048;
        public static final int order_manager_page_order_history_item=0x7f030049;
        public static final int order_manager_page_unexpired_order_item=0x7f03004a;
        public static final int page_base_webview_page_layout=0x7f03004b;
        public static final int page_binded_phonenumber_confirm=0x7f03004c;
        public static final int page_book_ktv_list=0x7f03004d;
        public static final int page_change_room_type=0x7f03004e;
        public static final int page_confirm_book_room=0x7f03004f;
        public static final int page_history_order_details=0x7f030050;
        public static final int page_home=0x7f030051;
        public static final int page_ktv_details=0x7f030052;
        public static final int page_ktv_feedback=0x7f030053;
        public static final int page_ktv_home=0x7f030054;
        public static final int page_ktv_list=0x7f030055;
        public static final int page_ktv_picture=0x7f030056;
        public static final int page_magic_brow_detail=0x7f030057;
        public static final int page_magic_brow_detail_header=0x7f030058;
        public static final int page_match_list=0x7f030059;
        public static final int page_modify_bindphone=0x7f03005a;
        public static final int page_my_home=0x7f03005b;
        public static final int page_noticeview_add_friend_layout=0x7f03005c;
        public static final int page_noticeview_layout=0x7f03005d;
        public static final int page_order_details2=0x7f03005e;
        public static final int page_order_manager=0x7f03005f;
        public static final int page_preferential_activity=0x7f030060;
        public static final int page_qrcode_picture=0x7f030061;
        public static final int page_rank_type=0x7f030062;
        public static final int page_record_play=0x7f030063;
        public static final int page_release_dynamic=0x7f030064;
        public static final int page_release_dynamic_image_viewer=0x7f030065;
        public static final int page_remote_control=0x7f030066;
        public static final int page_search_friend=0x7f030067;
        public static final int page_search_friend_result=0x7f030068;
        public static final int page_select_arrive_ktv_time=0x7f030069;
        public static final int page_select_city=0x7f03006a;
        public static final int page_talent_list=0x7f03006b;
        public static final int page_user_bind_phone_number=0x7f03006c;
        public static final int page_user_bind_phone_number_validate=0x7f03006d;
        public static final int personal_events_section=0x7f03006e;
        public static final int personal_home_page=0x7f03006f;
        public static final int personal_home_page_header=0x7f030070;
        public static final int picksonghome_picflowview_cell=0x7f030071;
        public static final int picksonghome_subview=0x7f030072;
        public static final int picksonghome_view=0x7f030073;
        public static final int pulltorefresh_header_horizontal=0x7f030074;
        public static final int pulltorefresh_header_vertical=0x7f030075;
        public static final int qrcode_capture_qrcode=0x7f030076;
        public static final int qrcode_dialog_layout=0x7f030077;
        public static final int rank_type_list_item_view=0x7f030078;
        public static final int recommend_imageview=0x7f030079;
        public static final int recommend_page_view=0x7f03007a;
        public static final int record_cell_layout=0x7f03007b;
        public static final int record_comment_cell=0x7f03007c;
        public static final int record_custom_cell_layout=0x7f03007d;
        public static final int record_details_load_progress_merge=0x7f03007e;
        public static final int record_feedback_page_layout=0x7f03007f;
        public static final int record_feedback_template_cell=0x7f030080;
        public static final int record_load_layout=0x7f030081;
        public static final int record_local_accessory_layout=0x7f030082;
        public static final int record_local_main_layout=0x7f030083;
        public static final int record_play_album_view=0x7f030084;
        public static final int record_play_intonation_view=0x7f030085;
        public static final int record_play_page_scroll_hint_view=0x7f030086;
        public static final int record_upload_page=0x7f030087;
        public static final int room_member_dynamic_cell_layout=0x7f030088;
        public static final int room_member_dynamic_login_layout=0x7f030089;
        public static final int room_member_notice_layout=0x7f03008a;
        public static final int room_type_wheel_view=0x7f03008b;
        public static final int search_footer_layout=0x7f03008c;
        public static final int search_page_emptyview=0x7f03008d;
        public static final int search_view=0x7f03008e;
        public static final int select_city_page_city_name_view=0x7f03008f;
        public static final int select_city_page_section_name_view=0x7f030090;
        public static final int share_edit_page=0x7f030091;
        public static final int singer_index_picker_wheel_text_item=0x7f030092;
        public static final int singer_list_search_layout=0x7f030093;
        public static final int singer_popup_char=0x7f030094;
        public static final int singer_song_header=0x7f030095;
        public static final int singerlistofflinepage=0x7f030096;
        public static final int singerlistpage=0x7f030097;
        public static final int song_type_custom_cell=0x7f030098;
        public static final int splash=0x7f030099;
        public static final int stb_song_custom_cell_layout=0x7f03009a;
        public static final int subsongpage_main=0x7f03009b;
        public static final int sung_entry_custom_cell=0x7f03009c;
        public static final int sung_share_page=0x7f03009d;
        public static final int talent_list_item=0x7f03009e;
        public static final int time_picker_wheel_day=0x7f03009f;
        public static final int time_picker_wheel_text_item=0x7f0300a0;
        public static final int umeng_analyse_download_notification=0x7f0300a1;
        public static final int umeng_feedback_atom=0x7f0300a2;
        public static final int umeng_feedback_conversation=0x7f0300a3;
        public static final int umeng_feedback_conversation_item=0x7f0300a4;
        public static final int umeng_feedback_conversations=0x7f0300a5;
        public static final int umeng_feedback_conversations_item=0x7f0300a6;
        public static final int umeng_feedback_download_notification=0x7f0300a7;
        public static final int umeng_feedback_list_item=0x7f0300a8;
        public static final int umeng_feedback_new_reply_alert_dialog=0x7f0300a9;
        public static final int umeng_feedback_send_feedback=0x7f0300aa;
        public static final int user_binding_phone_page=0x7f0300ab;
        public static final int user_binding_phone_validate_page=0x7f0300ac;
        public static final int user_feedback_view=0x7f0300ad;
        public static final int user_find_password_page=0x7f0300ae;
        public static final int user_login_page=0x7f0300af;
        public static final int user_modify_passwd_page=0x7f0300b0;
        public static final int user_quick_register_page=0x7f0300b1;
        public static final int user_register_passwd_page=0x7f0300b2;
        public static final int user_reset_password_page=0x7f0300b3;
        public static final int view_hot_singer=0x7f0300b4;
        public static final int view_singer_select_indexletter=0x7f0300b5;
        public static final int view_singer_type_header=0x7f0300b6;
        public static final int weibo_bind_kme_page=0x7f0300b7;
        public static final int widget_picture_wall=0x7f0300b8;
        public static final int xlistview_footer=0x7f0300b9;
        public static final int xlistview_header=0x7f0300ba;
        public static final int youhui_layout=0x7f0300bb;
    }
    public static final class drawable {
		public static final int activity_icon=0x7f020000;
		
		public static final int add_friend_item_contact_icon=0x7f020001;
		
		public static final int add_friend_item_weibo_icon=0x7f020002;
		
		public static final int add_friend_page_divide_v=0x7f020003;
		
		public static final int aixin=0x7f020004;
		
		public static final int album_bg=0x7f020005;
		
		public static final int album_cover=0x7f020006;
		
		public static final int album_cover_bg=0x7f020007;
		
		public static final int album_image=0x7f020008;
		
		public static final int album_pin=0x7f020009;
		
		public static final int app_home_tab_bg=0x7f02000a;
		
		public static final int app_home_title_bg=0x7f02000b;
		
		public static final int app_icon=0x7f02000c;
		
		public static final int app_toast_bg=0x7f02000d;
		
		public static final int arrow_right_darkgray=0x7f02000e;
		
		public static final int arrow_right_white=0x7f02000f;
		
		public static final int baiyan=0x7f020010;
		
		public static final int banner_filter2=0x7f020011;
		
		public static final int bg_add_friend_btn=0x7f020012;
		
		public static final int bg_btn_emoji=0x7f020013;
		
		public static final int bg_btn_pic=0x7f020014;
		
		public static final int bg_btn_take_pic=0x7f020015;
		
		public static final int bg_btn_touzi=0x7f020016;
		
		public static final int bg_company_home_name=0x7f020017;
		
		public static final int bg_content=0x7f020018;
		
		public static final int bg_default_item=0x7f020019;
		
		public static final int bg_default_item_hl=0x7f02001a;
		
		public static final int bg_default_item_n=0x7f02001b;
		
		public static final int bg_emoji_view_botom_right=0x7f02001c;
		
		public static final int bg_emoji_view_bottom=0x7f02001d;
		
		public static final int bg_emoji_view_bottom_left=0x7f02001e;
		
		public static final int bg_interaction_blessing=0x7f02001f;
		
		public static final int bg_interaction_edit_text=0x7f020020;
		
		public static final int bg_ktv_home_listitem=0x7f020021;
		
		public static final int bg_logo=0x7f020022;
		
		public static final int bg_magic_brow_detail_no_owned=0x7f020023;
		
		public static final int bg_magic_brow_detail_owned=0x7f020024;
		
		public static final int bg_match_listitem=0x7f020025;
		
		public static final int bg_match_listitem_text=0x7f020026;
		
		public static final int bg_match_listitem_text_rect=0x7f020027;
		
		public static final int bizui=0x7f020028;
		
		public static final int blank_rect=0x7f020029;
		
		public static final int book_right_arrow=0x7f02002a;
		
		public static final int book_room_logo_bg=0x7f02002b;
		
		public static final int bottom_tab_company_bg_hl=0x7f02002c;
		
		public static final int bottom_tab_company_bg_n=0x7f02002d;
		
		public static final int bottom_tab_custom_activity_bg_n=0x7f02002e;
		
		public static final int bottom_tab_discover_bg_hl=0x7f02002f;
		
		public static final int bottom_tab_discover_bg_n=0x7f020030;
		
		public static final int bottom_tab_kge_bg_hl=0x7f020031;
		
		public static final int bottom_tab_kge_bg_n=0x7f020032;
		
		public static final int bottom_tab_mykme_bg_hl=0x7f020033;
		
		public static final int bottom_tab_mykme_bg_n=0x7f020034;
		
		public static final int bottom_view_bg=0x7f020035;
		
		public static final int brightcontrast_filter=0x7f020036;
		
		public static final int btn_bg_cancel=0x7f020037;
		
		public static final int btn_bg_cancel_hl=0x7f020038;
		
		public static final int btn_bg_cancel_n=0x7f020039;
		
		public static final int btn_bg_confirm=0x7f02003a;
		
		public static final int btn_bg_confirm_hl=0x7f02003b;
		
		public static final int btn_bg_confirm_n=0x7f02003c;
		
		public static final int btn_big_rect_roundcorner_green=0x7f02003d;
		
		public static final int btn_big_rect_roundcorner_green_hl=0x7f02003e;
		
		public static final int btn_big_rect_roundcorner_green_n=0x7f02003f;
		
		public static final int btn_big_rect_roundcorner_red=0x7f020040;
		
		public static final int btn_big_rect_roundcorner_red_hl=0x7f020041;
		
		public static final int btn_big_rect_roundcorner_red_n=0x7f020042;
		
		public static final int btn_black_transparence_round_bg=0x7f020043;
		
		public static final int btn_blue=0x7f020044;
		
		public static final int btn_blue_hl=0x7f020045;
		
		public static final int btn_blue_n=0x7f020046;
		
		public static final int btn_booing=0x7f020047;
		
		public static final int btn_booing2=0x7f020048;
		
		public static final int btn_booing_hl=0x7f020049;
		
		public static final int btn_booing_hl2=0x7f02004a;
		
		public static final int btn_booing_large=0x7f02004b;
		
		public static final int btn_booing_large_hl=0x7f02004c;
		
		public static final int btn_booing_large_n=0x7f02004d;
		
		public static final int btn_booing_n=0x7f02004e;
		
		public static final int btn_booing_n2=0x7f02004f;
		
		public static final int btn_book_room_hl=0x7f020050;
		
		public static final int btn_book_room_n=0x7f020051;
		
		public static final int btn_bookroom=0x7f020052;
		
		public static final int btn_cabasa2=0x7f020053;
		
		public static final int btn_cabasa_hl=0x7f020054;
		
		public static final int btn_cabasa_hl2=0x7f020055;
		
		public static final int btn_cabasa_n=0x7f020056;
		
		public static final int btn_cabasa_n2=0x7f020057;
		
		public static final int btn_cabasa_selected=0x7f020058;
		
		public static final int btn_cabasa_selected2=0x7f020059;
		
		public static final int btn_check_box=0x7f02005a;
		
		public static final int btn_check_box_checked=0x7f02005b;
		
		public static final int btn_check_box_unchecked=0x7f02005c;
		
		public static final int btn_cheer=0x7f02005d;
		
		public static final int btn_cheer2=0x7f02005e;
		
		public static final int btn_cheer_hl=0x7f02005f;
		
		public static final int btn_cheer_hl2=0x7f020060;
		
		public static final int btn_cheer_large=0x7f020061;
		
		public static final int btn_cheer_large_hl=0x7f020062;
		
		public static final int btn_cheer_large_n=0x7f020063;
		
		public static final int btn_cheer_n=0x7f020064;
		
		public static final int btn_cheer_n2=0x7f020065;
		
		public static final int btn_close_page=0x7f020066;
		
		public static final int btn_close_page_hl=0x7f020067;
		
		public static final int btn_close_page_n=0x7f020068;
		
		public static final int btn_collect=0x7f020069;
		
		public static final int btn_collect_hl=0x7f02006a;
		
		public static final int btn_collect_n=0x7f02006b;
		
		public static final int btn_common_login_register=0x7f02006c;
		
		public static final int btn_contact=0x7f02006d;
		
		public static final int btn_contact_hl=0x7f02006e;
		
		public static final int btn_contact_n=0x7f02006f;
		
		public static final int btn_cut_song=0x7f020070;
		
		public static final int btn_cut_song2=0x7f020071;
		
		public static final int btn_cut_song_hl=0x7f020072;
		
		public static final int btn_cut_song_hl2=0x7f020073;
		
		public static final int btn_cut_song_n=0x7f020074;
		
		public static final int btn_cut_song_n2=0x7f020075;
		
		public static final int btn_drum2=0x7f020076;
		
		public static final int btn_drum_hl=0x7f020077;
		
		public static final int btn_drum_hl2=0x7f020078;
		
		public static final int btn_drum_n=0x7f020079;
		
		public static final int btn_drum_n2=0x7f02007a;
		
		public static final int btn_drum_selected=0x7f02007b;
		
		public static final int btn_drum_selected2=0x7f02007c;
		
		public static final int btn_emoji=0x7f02007d;
		
		public static final int btn_emoji_hl=0x7f02007e;
		
		public static final int btn_emoji_n=0x7f02007f;
		
		public static final int btn_fg_shade=0x7f020080;
		
		public static final int btn_find_password=0x7f020081;
		
		public static final int btn_gray_round_bg=0x7f020082;
		
		public static final int btn_gray_round_bg_hl=0x7f020083;
		
		public static final int btn_gray_round_bg_n=0x7f020084;
		
		public static final int btn_keyboard=0x7f020085;
		
		public static final int btn_keyboard_hl=0x7f020086;
		
		public static final int btn_keyboard_n=0x7f020087;
		
		public static final int btn_link_textview=0x7f020088;
		
		public static final int btn_link_textview_hl=0x7f020089;
		
		public static final int btn_link_textview_n=0x7f02008a;
		
		public static final int btn_loc_bg=0x7f02008b;
		
		public static final int btn_loc_bg_hl=0x7f02008c;
		
		public static final int btn_loc_bg_n=0x7f02008d;
		
		public static final int btn_login=0x7f02008e;
		
		public static final int btn_login_hl=0x7f02008f;
		
		public static final int btn_login_n=0x7f020090;
		
		public static final int btn_map_view=0x7f020091;
		
		public static final int btn_map_view_hl=0x7f020092;
		
		public static final int btn_map_view_n=0x7f020093;
		
		public static final int btn_mic_decrease=0x7f020094;
		
		public static final int btn_mic_decrease_hl=0x7f020095;
		
		public static final int btn_mic_decrease_n=0x7f020096;
		
		public static final int btn_mic_increase=0x7f020097;
		
		public static final int btn_mic_increase_hl=0x7f020098;
		
		public static final int btn_mic_increase_n=0x7f020099;
		
		public static final int btn_modify_phone_bg=0x7f02009a;
		
		public static final int btn_more=0x7f02009b;
		
		public static final int btn_more_hl=0x7f02009c;
		
		public static final int btn_more_n=0x7f02009d;
		
		public static final int btn_music_decrease=0x7f02009e;
		
		public static final int btn_music_decrease_hl=0x7f02009f;
		
		public static final int btn_music_decrease_n=0x7f0200a0;
		
		public static final int btn_music_increase=0x7f0200a1;
		
		public static final int btn_music_increase_hl=0x7f0200a2;
		
		public static final int btn_music_increase_n=0x7f0200a3;
		
		public static final int btn_mute=0x7f0200a4;
		
		public static final int btn_mute_hl=0x7f0200a5;
		
		public static final int btn_mute_n=0x7f0200a6;
		
		public static final int btn_navibar_bg_hl=0x7f0200a7;
		
		public static final int btn_navibar_bg_n=0x7f0200a8;
		
		public static final int btn_new_event_bg=0x7f0200a9;
		
		public static final int btn_orange=0x7f0200aa;
		
		public static final int btn_orange_bg=0x7f0200ab;
		
		public static final int btn_orange_bg_hl=0x7f0200ac;
		
		public static final int btn_orange_bg_n=0x7f0200ad;
		
		public static final int btn_orange_hl=0x7f0200ae;
		
		public static final int btn_orange_n=0x7f0200af;
		
		public static final int btn_ori_acc=0x7f0200b0;
		
		public static final int btn_ori_acc2=0x7f0200b1;
		
		public static final int btn_ori_acc_hl=0x7f0200b2;
		
		public static final int btn_ori_acc_hl2=0x7f0200b3;
		
		public static final int btn_ori_acc_n=0x7f0200b4;
		
		public static final int btn_ori_acc_n2=0x7f0200b5;
		
		public static final int btn_pause_play=0x7f0200b6;
		
		public static final int btn_pause_play2=0x7f0200b7;
		
		public static final int btn_pause_play_hl=0x7f0200b8;
		
		public static final int btn_pause_play_hl2=0x7f0200b9;
		
		public static final int btn_pause_play_n=0x7f0200ba;
		
		public static final int btn_pause_play_n2=0x7f0200bb;
		
		public static final int btn_pe_play_record_hl=0x7f0200bc;
		
		public static final int btn_pe_play_record_n=0x7f0200bd;
		
		public static final int btn_picksong=0x7f0200be;
		
		public static final int btn_picksong_hl=0x7f0200bf;
		
		public static final int btn_picksong_n=0x7f0200c0;
		
		public static final int btn_player_pause=0x7f0200c1;
		
		public static final int btn_player_play=0x7f0200c2;
		
		public static final int btn_rect_blue=0x7f0200c3;
		
		public static final int btn_rect_default_blue_hl=0x7f0200c4;
		
		public static final int btn_rect_default_blue_n=0x7f0200c5;
		
		public static final int btn_red=0x7f0200c6;
		
		public static final int btn_red_hl=0x7f0200c7;
		
		public static final int btn_red_n=0x7f0200c8;
		
		public static final int btn_remote_control=0x7f0200c9;
		
		public static final int btn_remote_control_hl=0x7f0200ca;
		
		public static final int btn_remote_control_n=0x7f0200cb;
		
		public static final int btn_resong=0x7f0200cc;
		
		public static final int btn_resong2=0x7f0200cd;
		
		public static final int btn_resong_hl=0x7f0200ce;
		
		public static final int btn_resong_hl2=0x7f0200cf;
		
		public static final int btn_resong_n=0x7f0200d0;
		
		public static final int btn_resong_n2=0x7f0200d1;
		
		public static final int btn_scan_hl=0x7f0200d2;
		
		public static final int btn_send_more=0x7f0200d3;
		
		public static final int btn_send_more_hl=0x7f0200d4;
		
		public static final int btn_send_more_n=0x7f0200d5;
		
		public static final int btn_send_picture=0x7f0200d6;
		
		public static final int btn_send_picture_disable=0x7f0200d7;
		
		public static final int btn_send_picture_hl=0x7f0200d8;
		
		public static final int btn_send_picture_n=0x7f0200d9;
		
		public static final int btn_send_text=0x7f0200da;
		
		public static final int btn_send_text_disable=0x7f0200db;
		
		public static final int btn_send_text_hl=0x7f0200dc;
		
		public static final int btn_send_text_n=0x7f0200dd;
		
		public static final int btn_show_all=0x7f0200de;
		
		public static final int btn_sound_decrease=0x7f0200df;
		
		public static final int btn_sound_decrease_hl=0x7f0200e0;
		
		public static final int btn_sound_decrease_n=0x7f0200e1;
		
		public static final int btn_sound_increase=0x7f0200e2;
		
		public static final int btn_sound_increase_hl=0x7f0200e3;
		
		public static final int btn_sound_increase_n=0x7f0200e4;
		
		public static final int btn_start_book_hl=0x7f0200e5;
		
		public static final int btn_start_book_n=0x7f0200e6;
		
		public static final int btn_take_picture=0x7f0200e7;
		
		public static final int btn_take_picture_disable=0x7f0200e8;
		
		public static final int btn_take_picture_hl=0x7f0200e9;
		
		public static final int btn_take_picture_n=0x7f0200ea;
		
		public static final int btn_text_template=0x7f0200eb;
		
		public static final int btn_text_template_hl=0x7f0200ec;
		
		public static final int btn_text_template_n=0x7f0200ed;
		
		public static final int bus=0x7f0200ee;
		
		public static final int button_text_color=0x7f0200ef;
		
		public static final int capture_dialog_bg=0x7f0200f0;
		
		public static final int capture_qrcode_hint=0x7f0200f1;
		
		public static final int car=0x7f0200f2;
		
		public static final int cell_button=0x7f0200f3;
		
		public static final int cell_button_hl=0x7f0200f4;
		
		public static final int cell_button_n=0x7f0200f5;
		
		public static final int cell_button_share_bg=0x7f0200f6;
		
		public static final int cell_button_share_bg_hl=0x7f0200f7;
		
		public static final int cell_button_share_bg_n=0x7f0200f8;
		
		public static final int cell_hidden_menu_bg=0x7f0200f9;
		
		public static final int cell_hidden_menu_bg_hl=0x7f0200fa;
		
		public static final int cell_hidden_menu_bg_n=0x7f0200fb;
		
		public static final int cell_hidden_menu_collect=0x7f0200fc;
		
		public static final int cell_hidden_menu_delete=0x7f0200fd;
		
		public static final int cell_hidden_menu_dianbo=0x7f0200fe;
		
		public static final int cell_hidden_menu_no_pingfen=0x7f0200ff;
		
		public static final int cell_hidden_menu_pk=0x7f020100;
		
		public static final int cell_hidden_menu_save_mv=0x7f020101;
		
		public static final int cell_hidden_menu_share=0x7f020102;
		
		public static final int cell_hidden_menu_top=0x7f020103;
		
		public static final int cell_hidden_menubar_bg=0x7f020104;
        public static final int checkbox_black=0x7f020105;
        public static final int checkbox_black_checked=0x7f020106;
        public static final int checkbox_black_unchecked=0x7f020107;
        public static final int checkbox_checked=0x7f020108;
        public static final int checkbox_follow=0x7f020109;
        public static final int checkbox_follow_map_view=0x7f02010a;
        public static final int checkbox_unchecked=0x7f02010b;
        public static final int chijing=0x7f02010c;
        public static final int ciya=0x7f02010d;
        public static final int collection_icon=0x7f02010e;
        public static final int comment_icon=0x7f02010f;
        public static final int comment_icon_gray=0x7f020110;
        public static final int comment_icon_hl=0x7f020111;
        public static final int comment_icon_n=0x7f020112;
        public static final int comment_inputbox_bg=0x7f020113;
        public static final int comment_inputbox_bg_hl=0x7f020114;
        public static final int comment_inputbox_bg_n=0x7f020115;
        public static final int comment_layout_bg=0x7f020116;
        public static final int comment_logo=0x7f020117;
        public static final int comment_logo_large=0x7f020118;
        public static final int common_cell_bg=0x7f020119;
        public static final int common_cell_bg_hl=0x7f02011a;
        public static final int common_cell_bg_n=0x7f02011b;
        public static final int common_chacha=0x7f02011c;
        public static final int company_address_icon=0x7f02011d;
        public static final int company_brief_icon=0x7f02011e;
        public static final int company_default_pic=0x7f02011f;
        public static final int company_dynamic_icon=0x7f020120;
        public static final int company_home_name_bg_hl=0x7f020121;
        public static final int company_home_name_bg_n=0x7f020122;
        public static final int company_path_icon=0x7f020123;
        public static final int company_phone_icon=0x7f020124;
        public static final int ctrl_light=0x7f020125;
        public static final int ctrl_micro_sound=0x7f020126;
        public static final int ctrl_press_bg=0x7f020127;
        public static final int ctrl_service=0x7f020128;
        public static final int current_order_icon=0x7f020129;
        public static final int custom_info_bubble=0x7f02012a;
        public static final int daku=0x7f02012b;
        public static final int daren_icon=0x7f02012c;
        public static final int darenbang_bg=0x7f02012d;
        public static final int darenbang_champion=0x7f02012e;
        public static final int darenbang_second=0x7f02012f;
        public static final int darenbang_third=0x7f020130;
        public static final int darenbang_title_icon=0x7f020131;
        public static final int daxiao=0x7f020132;
        public static final int default_image_170=0x7f020133;
        public static final int default_image_600x250=0x7f020134;
        public static final int default_image_640x280=0x7f020135;
        public static final int default_image_640x350=0x7f020136;
        public static final int default_image_home_activity=0x7f020137;
        public static final int default_member_icon=0x7f020138;
        public static final int default_mv_album=0x7f020139;
        public static final int default_portrait_circle_140=0x7f02013a;
        public static final int default_portrait_rect_100=0x7f02013b;
        public static final int default_portrait_rect_180=0x7f02013c;
        public static final int default_portrait_rect_40=0x7f02013d;
        public static final int default_portrait_rect_50=0x7f02013e;
        public static final int default_song_cover=0x7f02013f;
        public static final int default_song_type_pic=0x7f020140;	
        public static final int del_btn=0x7f020141;
        public static final int del_btn_nor=0x7f020142;
        public static final int del_btn_press=0x7f020143;
        public static final int deyi=0x7f020144;
        public static final int dialog_bg_gray=0x7f020145;
        public static final int discover_login_notice_bar=0x7f020146;
        public static final int display_bar_light=0x7f020147;
        public static final int divider_line=0x7f020148;
        public static final int doujiyan=0x7f020149;
        public static final int dynamic_add_picture=0x7f02014a;
        public static final int dynamic_cell_right_sub_bg=0x7f02014b;
        public static final int dynamic_del_picture=0x7f02014c;
        public static final int dynamic_remove_picture=0x7f02014d;
        public static final int editview_single_bg=0x7f02014e;
        public static final int emoji_item_bg=0x7f02014f;
        public static final int emoji_item_bg_press=0x7f020150;
        public static final int emoji_view_tab=0x7f020151;
        public static final int emoticon_larger_show=0x7f020152;
        public static final int emoticon_larger_show_hl=0x7f020153;
        public static final int emoticon_larger_show_n=0x7f020154;
        public static final int emoticon_tab_default=0x7f020155;
        public static final int end=0x7f020156;
        public static final int ev_style_button_bg=0x7f020157;
        public static final int ev_style_button_bg_disabled=0x7f020158;
        public static final int ev_style_button_bg_highlight=0x7f020159;
        public static final int ev_style_button_bg_normal=0x7f02015a;
        public static final int ev_style_common_arrow_black=0x7f02015b;
        public static final int ev_style_common_arrow_gray=0x7f02015c;
        public static final int ev_style_common_arrow_white=0x7f02015d;
        public static final int ev_style_dialog_bg=0x7f02015e;
        public static final int ev_style_dragupdatetableviewbasic_footer_arrow_image=0x7f02015f;
        public static final int ev_style_dragupdatetableviewbasic_header_arrow_image=0x7f020160;
        public static final int ev_style_horizontalpagerwithdot_dot_highlight=0x7f020161;
        public static final int ev_style_horizontalpagerwithdot_dot_normal=0x7f020162;
        public static final int ev_style_loading_hint_view_bg=0x7f020163;
        public static final int ev_style_menu_bg=0x7f020164;
        public static final int ev_style_menu_item_bg=0x7f020165;
        public static final int ev_style_menu_item_bg_checked=0x7f020166;
        public static final int ev_style_menu_item_bg_disabled=0x7f020167;
        public static final int ev_style_menu_item_bg_highlight=0x7f020168;
        public static final int ev_style_menu_item_bg_normal=0x7f020169;
        public static final int ev_style_messagebox_bg=0x7f02016a;
        public static final int ev_style_messagebox_button_bg_cancel=0x7f02016b;
        public static final int ev_style_messagebox_button_bg_cancel_disabled=0x7f02016c;
        public static final int ev_style_messagebox_button_bg_cancel_highlight=0x7f02016d;
        public static final int ev_style_messagebox_button_bg_cancel_normal=0x7f02016e;
        public static final int ev_style_messagebox_button_bg_important=0x7f02016f;
        public static final int ev_style_messagebox_button_bg_important_disabled=0x7f020170;
        public static final int ev_style_messagebox_button_bg_important_highlight=0x7f020171;
        public static final int ev_style_messagebox_button_bg_important_normal=0x7f020172;
        public static final int ev_style_messagebox_button_bg_normal=0x7f020173;
        public static final int ev_style_messagebox_button_bg_normal_disabled=0x7f020174;
        public static final int ev_style_messagebox_button_bg_normal_highlight=0x7f020175;
        public static final int ev_style_messagebox_button_bg_normal_normal=0x7f020176;
        public static final int ev_style_processing_hint_view_bg=0x7f020177;
        public static final int ev_style_progressview_bg=0x7f020178;
        public static final int ev_style_progressview_bg_r90=0x7f020179;
        public static final int ev_style_progressview_fg=0x7f02017a;
        public static final int ev_style_progressview_fg_r90=0x7f02017b;
        public static final int ev_style_tableview_cell_editmode_delete=0x7f02017c;
        public static final int ev_style_tableview_cell_editmode_delete_confirm=0x7f02017d;
        public static final int ev_style_tableview_cell_editmode_delete_confirm_highlight=0x7f02017e;
        public static final int ev_style_tableview_cell_editmode_delete_confirm_normal=0x7f02017f;
        public static final int ev_style_tableview_grouped_cell_bg_bottom=0x7f020180;
        public static final int ev_style_tableview_grouped_cell_bg_bottom_highlight=0x7f020181;
        public static final int ev_style_tableview_grouped_cell_bg_bottom_normal=0x7f020182;
        public static final int ev_style_tableview_grouped_cell_bg_center=0x7f020183;
        public static final int ev_style_tableview_grouped_cell_bg_center_highlight=0x7f020184;
        public static final int ev_style_tableview_grouped_cell_bg_center_normal=0x7f020185;
        public static final int ev_style_tableview_grouped_cell_bg_one=0x7f020186;
        public static final int ev_style_tableview_grouped_cell_bg_one_highlight=0x7f020187;
        public static final int ev_style_tableview_grouped_cell_bg_one_normal=0x7f020188;
        public static final int ev_style_tableview_grouped_cell_bg_top=0x7f020189;
        public static final int ev_style_tableview_grouped_cell_bg_top_highlight=0x7f02018a;
        public static final int ev_style_tableview_grouped_cell_bg_top_normal=0x7f02018b;
        public static final int ev_style_tableview_plain_cell_bg_bottom=0x7f02018c;
        public static final int ev_style_tableview_plain_cell_bg_bottom_highlight=0x7f02018d;
        public static final int ev_style_tableview_plain_cell_bg_bottom_normal=0x7f02018e;
        public static final int ev_style_tableview_plain_cell_bg_center=0x7f02018f;
        public static final int ev_style_tableview_plain_cell_bg_center_highlight=0x7f020190;
        public static final int ev_style_tableview_plain_cell_bg_center_normal=0x7f020191;
        public static final int ev_style_tableview_plain_cell_bg_one=0x7f020192;
        public static final int ev_style_tableview_plain_cell_bg_one_highlight=0x7f020193;
        public static final int ev_style_tableview_plain_cell_bg_one_normal=0x7f020194;
        public static final int ev_style_tableview_plain_cell_bg_top=0x7f020195;
        public static final int ev_style_tableview_plain_cell_bg_top_highlight=0x7f020196;
        public static final int ev_style_tableview_plain_cell_bg_top_normal=0x7f020197;
        public static final int ev_style_tipbutton_tipimage=0x7f020198;
        public static final int ev_style_webviewwithctrl_backbutton=0x7f020199;
        public static final int ev_style_webviewwithctrl_backbutton_disabled=0x7f02019a;
        public static final int ev_style_webviewwithctrl_backbutton_highlight=0x7f02019b;
        public static final int ev_style_webviewwithctrl_backbutton_normal=0x7f02019c;
        public static final int ev_style_webviewwithctrl_bg=0x7f02019d;
        public static final int ev_style_webviewwithctrl_forwardbutton=0x7f02019e;
        public static final int ev_style_webviewwithctrl_forwardbutton_disabled=0x7f02019f;
        public static final int ev_style_webviewwithctrl_forwardbutton_highlight=0x7f0201a0;
        public static final int ev_style_webviewwithctrl_forwardbutton_normal=0x7f0201a1;
        public static final int ev_style_webviewwithctrl_refreshbutton=0x7f0201a2;
        public static final int ev_style_webviewwithctrl_refreshbutton_disabled=0x7f0201a3;
        public static final int ev_style_webviewwithctrl_refreshbutton_highlight=0x7f0201a4;
        public static final int ev_style_webviewwithctrl_refreshbutton_normal=0x7f0201a5;
        public static final int ev_style_webviewwithctrl_stopbutton=0x7f0201a6;
        public static final int ev_style_webviewwithctrl_stopbutton_disabled=0x7f0201a7;
        public static final int ev_style_webviewwithctrl_stopbutton_highlight=0x7f0201a8;
        public static final int ev_style_webviewwithctrl_stopbutton_normal=0x7f0201a9;
        public static final int event_detail_cell_bg_center_n=0x7f0201aa;
        public static final int event_detail_cell_bg_top_n=0x7f0201ab;
        public static final int event_image_default=0x7f0201ac;
        public static final int event_location_logo=0x7f0201ad;
        public static final int evsearchview_bg=0x7f0201ae;
        public static final int evsearchview_btn_clear=0x7f0201af;
        public static final int evsearchview_btn_select=0x7f0201b0;
        public static final int evsearchview_btn_select_hl=0x7f0201b1;
        public static final int evsearchview_btn_select_n=0x7f0201b2;
        public static final int fahuo=0x7f0201b3;
        public static final int feedback_icon=0x7f0201b4;
        public static final int feedback_img=0x7f0201b5;
        public static final int fg_btn_shade=0x7f0201b6;
        public static final int filter_preview_bright_contrast=0x7f0201b7;
        public static final int filter_preview_light=0x7f0201b8;
        public static final int filter_preview_lomo=0x7f0201b9;
        public static final int filter_preview_old_photo=0x7f0201ba;
        public static final int filter_preview_original=0x7f0201bb;
        public static final int filter_preview_pixelate=0x7f0201bc;
        public static final int filter_preview_rainbow=0x7f0201bd;
        public static final int filter_preview_reflection_0=0x7f0201be;
        public static final int filter_preview_video_1=0x7f0201bf;
        public static final int filter_preview_x_radiation=0x7f0201c0;
        public static final int filter_preview_zoom_blur=0x7f0201c1;
        public static final int flash_light_off=0x7f0201c2;
        public static final int flash_light_on=0x7f0201c3;
        public static final int follow_btn_bg=0x7f0201c4;
        public static final int follow_btn_bg_hl=0x7f0201c5;
        public static final int follow_btn_bg_n=0x7f0201c6;
        public static final int follow_checked_hl=0x7f0201c7;
        public static final int follow_checked_n=0x7f0201c8;
        public static final int follow_unchecked=0x7f0201c9;
        public static final int followed_black_icon=0x7f0201ca;
        public static final int followed_white_icon=0x7f0201cb;
        public static final int friend_dynamic_default_bg=0x7f0201cc;
        public static final int friend_new_image=0x7f0201cd;
        public static final int friend_notice_layout_bg=0x7f0201ce;
        public static final int game_dice_bg=0x7f0201cf;
        public static final int game_dice_box=0x7f0201d0;
        public static final int gradientmap_filter=0x7f0201d1;
        public static final int gray_fg_rect=0x7f0201d2;
        public static final int gray_fg_rect_hl=0x7f0201d3;
        public static final int gray_line=0x7f0201d4;
        public static final int guilian=0x7f0201d5;
        public static final int haixiu=0x7f0201d6;
        public static final int hanxiao=0x7f0201d7;
        public static final int history_order_icon=0x7f0201d8;
        public static final int home_cell_activity=0x7f0201d9;
        public static final int home_cell_bg=0x7f0201da;
        public static final int home_cell_bg_hl=0x7f0201db;
        public static final int home_cell_bg_n=0x7f0201dc;
        public static final int home_daren_cell_cover_bg=0x7f0201dd;
        public static final int home_daren_cell_cover_bg_hl=0x7f0201de;
        public static final int home_name_shadow=0x7f0201df;
        public static final int home_page_list_bg_n=0x7f0201e0;
        public static final int home_round_corner_bg=0x7f0201e1;
        public static final int home_tab_tip_bg=0x7f0201e2;
        public static final int horizontal_link=0x7f0201e3;
        public static final int hot=0x7f0201e4;
        public static final int huachi=0x7f0201e5;
        public static final int ic_launcher=0x7f0201e6;
        public static final int icon_animation=0x7f0201e7;
        public static final int icon_back=0x7f0201e8;
        public static final int icon_back_white=0x7f0201e9;
        public static final int icon_collection=0x7f0201ea;
        public static final int icon_connect_kmbox=0x7f0201eb;
        public static final int icon_delete_red=0x7f0201ec;
        public static final int icon_down_arrow=0x7f0201ed;
        public static final int icon_down_arrow_hl=0x7f0201ee;
        public static final int icon_down_arrow_n=0x7f0201ef;
        public static final int icon_down_retry_hl=0x7f0201f0;
        public static final int icon_down_retry_n=0x7f0201f1;
        public static final int icon_download_error=0x7f0201f2;
        public static final int icon_download_lightblue=0x7f0201f3;
        public static final int icon_ecard=0x7f0201f4;
        public static final int icon_excalmatory_mark=0x7f0201f5;
        public static final int icon_friend_dynamic=0x7f0201f6;
        public static final int icon_location=0x7f0201f7;
        public static final int icon_message=0x7f0201f8;
        public static final int icon_mv=0x7f0201f9;
        public static final int icon_my_mv=0x7f0201fa;
        public static final int icon_name=0x7f0201fb;
        public static final int icon_navibar_busline=0x7f0201fc;
        public static final int icon_navibar_driving=0x7f0201fd;
        public static final int icon_navibar_walking=0x7f0201fe;
        public static final int icon_new=0x7f0201ff;
        public static final int icon_online_song=0x7f020200;
        public static final int icon_order=0x7f020201;
        public static final int icon_phone=0x7f020202;
        public static final int icon_pk=0x7f020203;
        public static final int icon_record=0x7f020204;
        public static final int icon_record_mv=0x7f020205;
        public static final int icon_settings=0x7f020206;
        public static final int ignore_btn_image=0x7f020207;
        public static final int image_filter_original=0x7f020208;
        public static final int image_filter_pick_dialog_bottom_bg=0x7f020209;
        public static final int image_filter_pick_dialog_cancel=0x7f02020a;
        public static final int image_filter_pick_dialog_cancel_bg=0x7f02020b;
        public static final int image_filter_pick_dialog_cancel_bg_hl=0x7f02020c;
        public static final int image_filter_pick_dialog_cancel_bg_n=0x7f02020d;
        public static final int image_filter_pick_dialog_confirm=0x7f02020e;
        public static final int image_filter_pick_dialog_confirm_bg=0x7f02020f;
        public static final int image_filter_pick_dialog_confirm_bg_hl=0x7f020210;
        public static final int image_filter_pick_dialog_confirm_bg_n=0x7f020211;
        public static final int image_filter_pick_dialog_preview_bg_hl=0x7f020212;
        public static final int image_filter_pick_dialog_preview_bg_n=0x7f020213;
        public static final int image_picker_bg=0x7f020214;
        public static final int image_picker_camera=0x7f020215;
        public static final int image_picker_camera_hl=0x7f020216;
        public static final int image_picker_camera_n=0x7f020217;
        public static final int image_picker_cancel=0x7f020218;
        public static final int image_picker_cancel_hl=0x7f020219;
        public static final int image_picker_cancel_n=0x7f02021a;
        public static final int image_picker_gallery=0x7f02021b;
        public static final int image_picker_gallery_hl=0x7f02021c;
        public static final int image_picker_gallery_n=0x7f02021d;
        public static final int image_take_pic_default=0x7f02021e;
        public static final int img_btn_play_record=0x7f02021f;
        public static final int inapp_message_logo=0x7f020220;
        public static final int indicator_hl=0x7f020221;
        public static final int indicator_n=0x7f020222;
        public static final int input_phone_hint_icon_error=0x7f020223;
        public static final int input_phone_hint_icon_right=0x7f020224;
        public static final int intonation_page_bg=0x7f020225;
        public static final int intonation_page_count_down_1=0x7f020226;
        public static final int intonation_page_count_down_2=0x7f020227;
        public static final int intonation_page_count_down_3=0x7f020228;
        public static final int intonation_page_count_down_ready=0x7f020229;
        public static final int intonation_page_download_pause=0x7f02022a;
        public static final int intonation_page_download_pause_hl=0x7f02022b;
        public static final int intonation_page_download_pause_n=0x7f02022c;
        public static final int intonation_page_download_start=0x7f02022d;
        public static final int intonation_page_download_start_hl=0x7f02022e;
        public static final int intonation_page_download_start_n=0x7f02022f;
        public static final int intonation_page_feedback_good=0x7f020230;
        public static final int intonation_page_feedback_miss=0x7f020231;
        public static final int intonation_page_floating_pointer_0=0x7f020232;
        public static final int intonation_page_floating_pointer_1=0x7f020233;
        public static final int intonation_page_floating_tone_bg=0x7f020234;
        public static final int intonation_page_floating_tone_normal=0x7f020235;
        public static final int intonation_page_hint_grade=0x7f020236;
        public static final int intonation_page_hint_intonation_pointer=0x7f020237;
        public static final int intonation_page_intonation_bg=0x7f020238;
        public static final int intonation_page_intonation_pointer_0=0x7f020239;
        public static final int intonation_page_intonation_pointer_1=0x7f02023a;
        public static final int intonation_page_intonation_pointer_2=0x7f02023b;
        public static final int intonation_page_intonation_pointer_line=0x7f02023c;
        public static final int intonation_page_intonation_preview=0x7f02023d;
        public static final int intonation_page_intonation_tone_match=0x7f02023e;
        public static final int intonation_page_intonation_tone_normal=0x7f02023f;
        public static final int intonation_page_lyric_bg=0x7f020240;
        public static final int intonation_page_play_progress_bg=0x7f020241;
        public static final int intonation_page_play_progress_fg=0x7f020242;
        public static final int intonation_page_playcontrol_bg=0x7f020243;
        public static final int intonation_page_playcontrol_btn_bg=0x7f020244;
        public static final int intonation_page_playcontrol_btn_bg_hl=0x7f020245;
        public static final int intonation_page_playcontrol_btn_bg_n=0x7f020246;
        public static final int intonation_page_playcontrol_btn_icon_pause=0x7f020247;
        public static final int intonation_page_playcontrol_btn_icon_pause_hl=0x7f020248;
        public static final int intonation_page_playcontrol_btn_icon_pause_n=0x7f020249;
        public static final int intonation_page_playcontrol_btn_icon_play=0x7f02024a;
        public static final int intonation_page_playcontrol_btn_icon_play_hl=0x7f02024b;
        public static final int intonation_page_playcontrol_btn_icon_play_n=0x7f02024c;
        public static final int intonation_page_playcontrol_btn_icon_stop=0x7f02024d;
        public static final int intonation_page_playcontrol_btn_icon_stop_hl=0x7f02024e;
        public static final int intonation_page_playcontrol_btn_icon_stop_n=0x7f02024f;
        public static final int intonation_page_playcontrol_btn_icon_vocal_off=0x7f020250;
        public static final int intonation_page_playcontrol_btn_icon_vocal_off_disabled=0x7f020251;
        public static final int intonation_page_playcontrol_btn_icon_vocal_off_hl=0x7f020252;
        public static final int intonation_page_playcontrol_btn_icon_vocal_off_n=0x7f020253;
        public static final int intonation_page_playcontrol_btn_icon_vocal_on=0x7f020254;
        public static final int intonation_page_playcontrol_btn_icon_vocal_on_hl=0x7f020255;
        public static final int intonation_page_playcontrol_btn_icon_vocal_on_n=0x7f020256;
        public static final int intonation_page_playcontrol_btn_icon_volume=0x7f020257;
        public static final int intonation_page_playcontrol_btn_icon_volume_hl=0x7f020258;
        public static final int intonation_page_playcontrol_btn_icon_volume_n=0x7f020259;
        
        
        public static final int intonation_page_song_cover_bg=				0x7f02025a;
        public static final int intonation_page_song_cover_small_bg=		0x7f02025b;
        public static final int intonation_page_status_record_pause=		0x7f02025c;
        public static final int intonation_page_status_recording=			0x7f02025d;
        public static final int intonation_page_status_replay=				0x7f02025e;
        public static final int intonation_page_volumectrl_max=				0x7f02025f;
        public static final int intonation_page_volumectrl_min=				0x7f020260;
        public static final int intonation_pointer_1=						0x7f020261;
        public static final int intonation_pointer_2=						0x7f020262;
        public static final int intonation_pointer_3=						0x7f020263;
        public static final int intonation_pointer_4=						0x7f020264;
        public static final int intonation_pointer_5=						0x7f020265;
        public static final int intonation_pointer_6=						0x7f020266;
        public static final int intonation_pointer_7=						0x7f020267;
        public static final int intonation_result_btn_bg=					0x7f020268;
        public static final int intonation_result_btn_bg_disable=			0x7f020269;
        public static final int intonation_result_btn_bg_hl=				0x7f02026a;
        public static final int intonation_result_btn_bg_n=					0x7f02026b;
        public static final int intonation_tone_match_flat=					0x7f02026c;
        public static final int intonation_tone_normal_flat=				0x7f02026d;
        public static final int intonation_volumectrl_bg=					0x7f02026e;
        public static final int intonation_volumectrl_fg=					0x7f02026f;
        public static final int intonation_volumectrl_progress=				0x7f020270;
        public static final int intonation_volumectrl_thumb=				0x7f020271;
        public static final int jingkong=									0x7f020272;
        public static final int join_activity_cell_bg_bottom=				0x7f020273;
        public static final int join_activity_cell_bg_bottom_hl=			0x7f020274;
        public static final int join_activity_cell_bg_bottom_n=				0x7f020275;
        public static final int join_activity_cell_bg_center=				0x7f020276;
        public static final int join_activity_cell_bg_center_hl=			0x7f020277;
        public static final int join_activity_cell_bg_center_line_n=		0x7f020278;
        public static final int join_activity_cell_bg_center_n=				0x7f020279;
        public static final int join_activity_cell_bg_top=					0x7f02027a;
        public static final int join_activity_cell_bg_top_hl=				0x7f02027b;
        public static final int join_activity_cell_bg_top_n=				0x7f02027c;
        public static final int join_activitys_logo_bg=						0x7f02027d;
        public static final int k_flag_icon=								0x7f02027e;
        public static final int keai=										0x7f02027f;
        public static final int kmall_icon=									0x7f020280;
        public static final int kme_cloud_rect_icon=						0x7f020281;
        public static final int kme_type_msg_icon=							0x7f020282;
        public static final int ktv_address_icon=							0x7f020283;
        public static final int ktv_entry_map_view=							0x7f020284;
        public static final int ktv_home_shadow=							0x7f020285;
        public static final int ktv_phone_icon=								0x7f020286;
        public static final int ktvme_home_logo=							0x7f020287;
        public static final int ku=											0x7f020288;
        public static final int kun=										0x7f020289;
        public static final int lenghan=									0x7f02028a;
        public static final int line=										0x7f02028b;
        public static final int line_vertical=								0x7f02028c;
        public static final int list_bg=									0x7f02028d;
        public static final int list_item_default_bg=						0x7f02028e;
        public static final int list_item_default_bg_hl=					0x7f02028f;
        public static final int list_item_default_bg_n=						0x7f020290;
        public static final int list_selector=								0x7f020291;
        public static final int list_view_divider=							0x7f020292;
        public static final int liuhan=										0x7f020293;
        public static final int liulei=										0x7f020294;
        public static final int load_pause_n=								0x7f020295;
        public static final int load_start_n=								0x7f020296;
        public static final int local_song_accompaniment_btn=				0x7f020297;
        public static final int local_song_accompaniment_btn_hl=			0x7f020298;
        public static final int local_song_accompaniment_btn_n=				0x7f020299;
        public static final int local_song_btn_hl=							0x7f02029a;
        public static final int local_song_btn_n=							0x7f02029b;
        public static final int local_song_cancel_btn=						0x7f02029c;
        public static final int local_song_cancel_btn_hl=					0x7f02029d;
        public static final int local_song_cancel_btn_n=					0x7f02029e;
        public static final int local_song_check_bg=						0x7f02029f;
        public static final int local_song_check_icon=						0x7f0202a0;
        public static final int local_song_delete_btn=						0x7f0202a1;
        public static final int local_song_delete_btn_hl=					0x7f0202a2;
        public static final int local_song_delete_btn_n=					0x7f0202a3;
        public static final int local_song_empty_icon=						0x7f0202a4;
        public static final int local_song_help_btn=						0x7f0202a5;
        public static final int local_song_help_btn_hl=						0x7f0202a6;
        public static final int local_song_help_btn_n=						0x7f0202a7;
        public static final int local_song_lrc_icon=						0x7f0202a8;
        public static final int local_song_lrc_tag=							0x7f0202a9;
        public static final int local_song_mark_icon=						0x7f0202aa;
        public static final int local_song_notice_other_app_image=			0x7f0202ab;
        public static final int local_song_pause_btn=						0x7f0202ac;
        public static final int local_song_pause_btn_hl=					0x7f0202ad;
        public static final int local_song_pause_btn_n=						0x7f0202ae;
        public static final int local_song_resume_btn=						0x7f0202af;
        public static final int local_song_resume_btn_hl=					0x7f0202b0;
        public static final int local_song_resume_btn_n=					0x7f0202b1;
        public static final int local_song_search_btn=						0x7f0202b2;
        public static final int local_song_search_btn_hl=					0x7f0202b3;
        public static final int local_song_search_btn_n=					0x7f0202b4;
        public static final int login_edit_bg_down=							0x7f0202b5;
        public static final int login_edit_bg_up=							0x7f0202b6;
        public static final int login_weibo_icon_qq=						0x7f0202b7;
        public static final int login_weibo_icon_qq_2=						0x7f0202b8;
        public static final int login_weibo_icon_qq_bg=						0x7f0202b9;
        public static final int login_weibo_icon_qq_hl=						0x7f0202ba;
        public static final int login_weibo_icon_qq_n=						0x7f0202bb;
        public static final int login_weibo_icon_sina=						0x7f0202bc;
        public static final int login_weibo_icon_sina_2=					0x7f0202bd;
        public static final int login_weibo_icon_sina_bg=					0x7f0202be;
        public static final int login_weibo_icon_sina_hl=					0x7f0202bf;
        public static final int login_weibo_icon_sina_n=					0x7f0202c0;
        public static final int login_weibo_left_bg_hl=						0x7f0202c1;
        public static final int login_weibo_left_bg_n=						0x7f0202c2;
        public static final int login_weibo_right_bg_hl=					0x7f0202c3;
        public static final int login_weibo_right_bg_n=						0x7f0202c4;
        public static final int logo_km_web=								0x7f0202c5;
        public static final int magic_brow_detail_dash_line=				0x7f0202c6;
        public static final int magic_brow_download_progress=				0x7f0202c7;
        public static final int man=										0x7f0202c8;
        public static final int man_sex_icon=								0x7f0202c9;
        public static final int map_point=									0x7f0202ca;
        public static final int map_popup_view_bg=							0x7f0202cb;
        public static final int medal_bg=									0x7f0202cc;
        public static final int medal_dialog_bg=							0x7f0202cd;
        public static final int medal_dialog_close_btn=						0x7f0202ce;
        public static final int medal_item_board=							0x7f0202cf;
        public static final int medal_item_next_light=						0x7f0202d0;
        public static final int medal_item_text_bg=							0x7f0202d1;
        public static final int medal_item_top=								0x7f0202d2;
        public static final int medal_item_top_light=						0x7f0202d3;
        public static final int member_avatar_170=							0x7f0202d4;
        public static final int member_avatar_80=							0x7f0202d5;
        public static final int menu_bg=									0x7f0202d6;
        public static final int menu_dialog_bg=								0x7f0202d7;
        public static final int mic=										0x7f0202d8;
        public static final int miyan=										0x7f0202d9;
        public static final int more_order_history=							0x7f0202da;
        public static final int msg_cell_bottom_label_bg=					0x7f0202db;
        public static final int music_seekbar_style=						0x7f0202dc;
        public static final int my_location_icon=							0x7f0202dd;
        public static final int myexperience_header=						0x7f0202de;
        public static final int mykme_default_icon=							0x7f0202df;
        public static final int mypoint_header=								0x7f0202e0;
        public static final int nanguo=										0x7f0202e1;
        public static final int new_event_tip_bg=							0x7f0202e2;
        public static final int new_event_tip_icon=							0x7f0202e3;
        public static final int new_event_tip_icon_for_list=				0x7f0202e4;
        public static final int new_icon=									0x7f0202e5;
        public static final int no_ktv_pic=									0x7f0202e6;
        public static final int notice_arrow_rightdown=						0x7f0202e7;
        public static final int notice_arrow_rightup=						0x7f0202e8;
        public static final int notice_icon=								0x7f0202e9;
        public static final int notice_icon_ad=								0x7f0202ea;
        public static final int notice_icon_commend=						0x7f0202eb;
        public static final int notice_icon_comment=						0x7f0202ec;
        public static final int notice_icon_coupon=							0x7f0202ed;
        public static final int notice_icon_friend=							0x7f0202ee;
        public static final int notice_icon_html=							0x7f0202ef;
        public static final int notice_icon_kge_online=						0x7f0202f0;
        public static final int notice_icon_msg=							0x7f0202f1;
        public static final int notice_icon_talent=							0x7f0202f2;
        public static final int notice_icon_update=							0x7f0202f3;
        public static final int notice_image_empty=							0x7f0202f4;
        public static final int notice_image_empty_and_nologin=				0x7f0202f5;
        public static final int notice_local_song_entry=					0x7f0202f6;
        public static final int notice_save_record=							0x7f0202f7;
        public static final int notice_selected_mine=						0x7f0202f8;
        public static final int notice_song_not_graded_usage=				0x7f0202f9;
        public static final int notification_detail_sub_bg=					0x7f0202fa;
        public static final int notification_detail_sub_bottom_bg=			0x7f0202fb;
        public static final int oilpaint_filter=							0x7f0202fc;
        public static final int oldphoto_filter=							0x7f0202fd;
        public static final int order_cell_bg=								0x7f0202fe;
        public static final int order_status_bg=							0x7f0202ff;
        public static final int ordered_history_none=						0x7f020300;
        public static final int original_filter=							0x7f020301;
        public static final int personal_event_cell_bg_bottom=				0x7f020302;
        public static final int personal_event_cell_bg_bottom_hl=			0x7f020303;
        public static final int personal_event_cell_bg_bottom_n=			0x7f020304;
        public static final int personal_event_cell_bg_center=				0x7f020305;
        public static final int personal_event_cell_bg_center_hl=			0x7f020306;
        public static final int personal_event_cell_bg_center_n=			0x7f020307;
        public static final int personal_event_cell_bg_line_bottom=			0x7f020308;
        public static final int personal_event_cell_bg_line_bottom_n=		0x7f020309;
        public static final int personal_event_cell_bg_single=				0x7f02030a;
        public static final int personal_event_cell_bg_single_hl=			0x7f02030b;
        public static final int personal_event_cell_bg_single_n=			0x7f02030c;
        public static final int personal_event_cell_bg_top=					0x7f02030d;
        public static final int personal_event_cell_bg_top_hl=				0x7f02030e;
        public static final int personal_event_cell_bg_top_n=				0x7f02030f;
        public static final int personal_events_top_cell_logo=				0x7f020310;
        public static final int personal_home_cell_bg_bottom=				0x7f020311;
        public static final int personal_home_cell_bg_bottom_hl=			0x7f020312;
        public static final int personal_home_cell_bg_bottom_line=			0x7f020313;
        public static final int personal_home_cell_bg_bottom_line_n=		0x7f020314;
        public static final int personal_home_cell_bg_bottom_n=				0x7f020315;
        public static final int personal_home_cell_bg_center=				0x7f020316;
        public static final int personal_home_cell_bg_center_hl=			0x7f020317;
        public static final int personal_home_cell_bg_center_n=				0x7f020318;
        public static final int personal_home_cell_bg_single=				0x7f020319;
        public static final int personal_home_cell_bg_single_hl=			0x7f02031a;
        public static final int personal_home_cell_bg_single_n=				0x7f02031b;
        public static final int personal_home_cell_bg_top=					0x7f02031c;
        public static final int personal_home_cell_bg_top_hl=				0x7f02031d;
        public static final int personal_home_cell_bg_top_n=				0x7f02031e;
        public static final int personal_home_gift=							0x7f02031f;
        public static final int personal_home_portrait_bg=					0x7f020320;
        public static final int personal_home_top_pic_default=				0x7f020321;
        public static final int picksong_darenbang=							0x7f020322;
        public static final int picksong_icon=								0x7f020323;
        public static final int picksong_icon_hl=							0x7f020324;
        public static final int picksong_icon_n=							0x7f020325;
        public static final int picksong_line_v=							0x7f020326;
        public static final int picksong_localmp3_entry=					0x7f020327;
        public static final int picksong_searchbar_bg=						0x7f020328;
        public static final int picksonghome_ani_pic1=						0x7f020329;
        public static final int picksonghome_ani_pic2=						0x7f02032a;
        public static final int picksonghome_ani_pic3=						0x7f02032b;
        public static final int picksonghome_ani_pic4=						0x7f02032c;
        public static final int picksonghome_ani_pic5=						0x7f02032d;
        public static final int picksonghome_bg_animation=					0x7f02032e;
        public static final int picksonghome_scan_bg=						0x7f02032f;
        public static final int picksonghome_scan_fg=						0x7f020330;
        public static final int picksonghome_static_pic=					0x7f020331;
        public static final int picksonghome_title_icon=					0x7f020332;
        public static final int pixelate_filter=							0x7f020333;
        public static final int play_count_icon=							0x7f020334;
        public static final int playctrl_toolbar_bg=						0x7f020335;
        public static final int player_loading_btn=							0x7f020336;
        public static final int player_loading_circle=						0x7f020337;
        public static final int player_pause_btn_hl=						0x7f020338;
        public static final int player_pause_btn_n=							0x7f020339;
        public static final int player_play_btn_hl=							0x7f02033a;
        public static final int player_play_btn_n=							0x7f02033b;
        public static final int portrait_default=							0x7f02033c;
        public static final int portrait_link=								0x7f02033d;
        public static final int praise_icon=								0x7f02033e;
        public static final int praise_icon_gray=							0x7f02033f;
        public static final int praise_icon_hl=								0x7f020340;
        public static final int praise_icon_n=								0x7f020341;
        public static final int praise_logo=								0x7f020342;
        public static final int praise_logo_large=							0x7f020343;
        public static final int progress_bg=								0x7f020344;
        public static final int progress_drawable=							0x7f020345;
        public static final int progress_second_drawable=					0x7f020346;
        public static final int progress_thumb=								0x7f020347;
        public static final int pulltorefresh_default_ptr_flip=				0x7f020348;
        public static final int pulltorefresh_default_ptr_rotate=			0x7f020349;
        public static final int pulltorefresh_indicator_arrow=				0x7f02034a;
        public static final int pulltorefresh_indicator_bg_bottom=			0x7f02034b;
        public static final int pulltorefresh_indicator_bg_top=				0x7f02034c;
        public static final int qiang=										0x7f02034d;
        public static final int qq_rect_icon=								0x7f02034e;
        public static final int qrcode_check_bg=							0x7f02034f;
        public static final int qrcode_check_icon=							0x7f020350;
        public static final int qrcode_dialog_bg=							0x7f020351;
        public static final int qrcode_hint_text=							0x7f020352;
        public static final int qrcode_i_know=								0x7f020353;
        public static final int qrcode_notice_icon=							0x7f020354;
        public static final int qrcode_room_bind_title=						0x7f020355;
        public static final int qrcode_room_bind_title_90=					0x7f020356;
        public static final int qrcode_scanning_keyboard_icon=				0x7f020357;
        public static final int qzone_rect_icon=							0x7f020358;
        public static final int radialdistortion_filter=					0x7f020359;
        public static final int radiobtn_cabasa=							0x7f02035a;
        public static final int radiobtn_drum=								0x7f02035b;
        public static final int radiobtn_navibar_bg=						0x7f02035c;
        public static final int rainbow_filter=								0x7f02035d;
        public static final int rank1=										0x7f02035e;
        public static final int rank2=										0x7f02035f;
        public static final int rank3=										0x7f020360;
        public static final int ratingbar=									0x7f020361;
        public static final int ratingbar_empty=							0x7f020362;
        public static final int ratingbar_full=								0x7f020363;
        public static final int ratingbar_small=							0x7f020364;
        public static final int ratingbar_small_empty=						0x7f020365;
        public static final int ratingbar_small_full=						0x7f020366;
        public static final int recommend_album_bg=							0x7f020367;
        public static final int record_album_default=						0x7f020368;
        public static final int record_cell_bg_down=						0x7f020369;
        public static final int record_cell_bg_up=							0x7f02036a;
        public static final int record_comment_icon=						0x7f02036b;
        public static final int record_feedback_template_cell_bg=			0x7f02036c;
        public static final int record_play_icon=							0x7f02036d;
        public static final int record_play_page_scroll_hint_image=			0x7f02036e;
        public static final int record_play_seekbar_progress_drawable=		0x7f02036f;
        public static final int record_praise_icon=							0x7f020370;
        public static final int record_replay_activity_bg=					0x7f020371;
        public static final int rectmatrix_filter=							0x7f020372;
        public static final int reflection1_filter=							0x7f020373;
        public static final int refresh_list=								0x7f020374;
        public static final int refresh_list_hl=							0x7f020375;
        public static final int refresh_list_n=								0x7f020376;
        public static final int reg_set_headimage=							0x7f020377;
        public static final int reg_take_image=								0x7f020378;
        public static final int release_dynamic_cell_bg=					0x7f020379;
        public static final int room_member_division=						0x7f02037a;
        public static final int room_member_login_btn=						0x7f02037b;
        public static final int room_member_login_btn_hl=					0x7f02037c;
        public static final int room_member_login_btn_n=					0x7f02037d;
        public static final int room_memeber_login_bg=						0x7f02037e;
        public static final int ruo=										0x7f02037f;
        public static final int sale=										0x7f020380;
        public static final int saturationmodify_filter=					0x7f020381;
        public static final int save_large_img=								0x7f020382;
        public static final int save_large_img_hl=							0x7f020383;
        public static final int save_large_img_n=							0x7f020384;
        public static final int scan_qrcode_icon=							0x7f020385;
        public static final int se=											0x7f020386;
        public static final int search_history_icon=						0x7f020387;
        public static final int search_page_btn_bg=							0x7f020388;
        public static final int search_page_btn_bg_hl=						0x7f020389;
        public static final int search_page_btn_bg_n=						0x7f02038a;
        public static final int search_result_key_icon=						0x7f02038b;
        public static final int search_result_key_singer_icon=				0x7f02038c;
        public static final int search_result_key_song_icon=				0x7f02038d;
        public static final int search_singer=								0x7f02038e;
        public static final int search_song=								0x7f02038f;
        public static final int search_type_all=							0x7f020390;
        public static final int search_type_all_hl=							0x7f020391;
        public static final int search_type_all_n=							0x7f020392;
        public static final int search_type_bg=								0x7f020393;
        public static final int search_type_singer=							0x7f020394;
        public static final int search_type_singer_hl=						0x7f020395;
        public static final int search_type_singer_n=						0x7f020396;
        public static final int search_type_song=							0x7f020397;
        public static final int search_type_song_hl=						0x7f020398;
        public static final int search_type_song_n=							0x7f020399;
        public static final int searchview_clear_btn=						0x7f02039a;
        public static final int searchview_icon=							0x7f02039b;
        public static final int searchview_icon_blank=						0x7f02039c;
        public static final int section_cell_bg_bottom=						0x7f02039d;
        public static final int section_cell_bg_bottom_hl=					0x7f02039e;
        public static final int section_cell_bg_bottom_n=					0x7f02039f;
        public static final int section_cell_bg_center=						0x7f0203a0;
        public static final int section_cell_bg_center_hl=					0x7f0203a1;
        public static final int section_cell_bg_center_n=					0x7f0203a2;
        public static final int section_cell_bg_single=						0x7f0203a3;
        public static final int section_cell_bg_single_hl=					0x7f0203a4;
        public static final int section_cell_bg_single_n=					0x7f0203a5;
        public static final int section_cell_bg_top=						0x7f0203a6;
        public static final int section_cell_bg_top_hl=						0x7f0203a7;
        public static final int section_cell_bg_top_n=						0x7f0203a8;
        public static final int section_title_bg=							0x7f0203a9;
        public static final int seekbar_background=							0x7f0203aa;
        public static final int seekbar_progress=							0x7f0203ab;
        public static final int seekbar_secondary=							0x7f0203ac;
        public static final int segment_hl=									0x7f0203ad;
        public static final int segment_n=									0x7f0203ae;
        public static final int select_city_item_large_bg_n=				0x7f0203af;
        public static final int select_city_section_bg_n=					0x7f0203b0;
        public static final int select_cutsong_icon=						0x7f0203b1;
        public static final int select_first_page_icon=						0x7f0203b2;
        public static final int select_last_page_icon=						0x7f0203b3;
        public static final int selected_ctrl_vertical_line=				0x7f0203b4;
        public static final int selected_nobind_icon=						0x7f0203b5;
        public static final int selected_num_bg=							0x7f0203b6;
        public static final int selected_num_bg_hl=							0x7f0203b7;
        public static final int selected_num_bg_n=							0x7f0203b8;
        public static final int selectsonganimation=						0x7f0203b9;
        public static final int send_picture_disable=						0x7f0203ba;
        public static final int send_picture_hl=							0x7f0203bb;
        public static final int send_picture_n=								0x7f0203bc;
        public static final int send_text_hl=								0x7f0203bd;
        public static final int send_text_n=								0x7f0203be;
        public static final int sepia_filter=								0x7f0203bf;
        public static final int share_cell_icon=							0x7f0203c0;
        public static final int share_cell_icon_hl=							0x7f0203c1;
        public static final int share_cell_icon_n=							0x7f0203c2;
        public static final int share_delete_division_line=					0x7f0203c3;
        public static final int share_logo=									0x7f0203c4;
        public static final int share_logo_large=							0x7f0203c5;
        public static final int shengli=									0x7f0203c6;
        public static final int shengqi=									0x7f0203c7;
        public static final int shoushang=									0x7f0203c8;
        public static final int shuai=										0x7f0203c9;
        public static final int shuaku=										0x7f0203ca;
        public static final int sidebar_num_bg=								0x7f0203cb;
        public static final int sikao=										0x7f0203cc;
        public static final int sina_rect_icon=								0x7f0203cd;
        public static final int singer_popup_bg=							0x7f0203ce;
        public static final int singer_type_all=							0x7f0203cf;
        public static final int singer_type_chinese_group=					0x7f0203d0;
        public static final int singer_type_female=							0x7f0203d1;
        public static final int singer_type_foreign=						0x7f0203d2;
        public static final int singer_type_male=							0x7f0203d3;
        public static final int singerlistpage_icon_down_arrow=				0x7f0203d4;
        public static final int sleep=										0x7f0203d5;
        public static final int sms_rect_icon=								0x7f0203d6;
        public static final int song_icon=									0x7f0203d7;
        public static final int song_type_cell_bg=							0x7f0203d8;
        public static final int split_line=									0x7f0203d9;
        public static final int ssdk_auth_title_back=						0x7f0203da;
        public static final int ssdk_back_arr=								0x7f0203db;
        public static final int ssdk_logo=									0x7f0203dc;
        public static final int ssdk_title_div=								0x7f0203dd;
        public static final int start=										0x7f0203de;
        public static final int start_up_bg=								0x7f0203df;
        public static final int stb_download_retry_icon=0x7f0203e0;
        public static final int stb_flag_dabang_icon=0x7f0203e1;
        public static final int stb_flag_match_icon=0x7f0203e2;
        public static final int stb_flag_mine_icon=0x7f0203e3;
        public static final int stb_flag_pingfen_icon=0x7f0203e4;
        public static final int stb_flag_playing_icon=0x7f0203e5;
        public static final int stb_flag_record_icon=0x7f0203e6;
        public static final int stb_page_scan_icon=0x7f0203e7;
        public static final int stb_page_scan_icon_hl=0x7f0203e8;
        public static final int stb_page_scan_icon_n=0x7f0203e9;
        public static final int stb_playing_cutsong_icon=0x7f0203ea;
        public static final int stb_playing_cutsong_icon_hl=0x7f0203eb;
        public static final int stb_playing_cutsong_icon_n=0x7f0203ec;
        public static final int stb_save_record=0x7f0203ed;
        public static final int stb_save_record_icon_hl=0x7f0203ee;
        public static final int stb_save_record_icon_n=0x7f0203ef;
        public static final int stb_topsong_icon=0x7f0203f0;
        public static final int stb_topsong_icon_hl=0x7f0203f1;
        public static final int stb_topsong_icon_n=0x7f0203f2;
        public static final int sung_icon=0x7f0203f3;
        public static final int sung_share_record_pic_default=0x7f0203f4;
        public static final int template_checked=0x7f0203f5;
        public static final int tencent_rect_icon=0x7f0203f6;
        public static final int text_template_line=0x7f0203f7;
        public static final int thumb=0x7f0203f8;
        public static final int thumb_bg=0x7f0203f9;
        public static final int tiaopi=0x7f0203fa;
        public static final int title_add_friend_icon=0x7f0203fb;
        public static final int title_add_friend_icon_hl=0x7f0203fc;
        public static final int title_add_friend_icon_n=0x7f0203fd;
        public static final int title_back_icon=0x7f0203fe;
        public static final int title_back_icon_hl=0x7f0203ff;
        public static final int title_back_icon_n=0x7f020400;
        public static final int title_bg=0x7f020401;
        public static final int title_bg_black=0x7f020402;
        public static final int title_btn_bg=0x7f020403;
        public static final int title_btn_bg_hl=0x7f020404;
        public static final int title_btn_bg_n=0x7f020405;
        public static final int title_close_btn_with_text_hl=0x7f020406;
        public static final int title_close_btn_with_text_n=0x7f020407;
        public static final int title_close_icon=0x7f020408;
        public static final int title_close_icon_hl=0x7f020409;
        public static final int title_close_icon_n=0x7f02040a;
        public static final int title_listmodel_icon=0x7f02040b;
        public static final int title_listmodel_icon_hl=0x7f02040c;
        public static final int title_listmodel_icon_n=0x7f02040d;
        public static final int title_mapmodel_icon=0x7f02040e;
        public static final int title_mapmodel_icon_hl=0x7f02040f;
        public static final int title_mapmodel_icon_n=0x7f020410;
        public static final int title_more_black=0x7f020411;
        public static final int title_more_icon_hl=0x7f020412;
        public static final int title_more_icon_n=0x7f020413;
        public static final int title_msg_black=0x7f020414;
        public static final int title_msg_icon_hl=0x7f020415;
        public static final int title_msg_icon_n=0x7f020416;
        public static final int title_publish_black=0x7f020417;
        public static final int title_publish_icon_hl=0x7f020418;
        public static final int title_publish_icon_n=0x7f020419;
        public static final int title_qrcode_icon=0x7f02041a;
        public static final int title_qrcode_icon_hl=0x7f02041b;
        public static final int title_qrcode_icon_n=0x7f02041c;
        public static final int title_refresh_icon=0x7f02041d;
        public static final int title_refresh_icon_hl=0x7f02041e;
        public static final int title_refresh_icon_n=0x7f02041f;
        public static final int title_search_icon=0x7f020420;
        public static final int title_search_icon_hl=0x7f020421;
        public static final int title_search_icon_n=0x7f020422;
        public static final int title_setting_black=0x7f020423;
        public static final int title_setting_icon_hl=0x7f020424;
        public static final int title_setting_icon_n=0x7f020425;
        public static final int title_share_icon=0x7f020426;
        public static final int title_share_icon_hl=0x7f020427;
        public static final int title_share_icon_n=0x7f020428;
        public static final int title_unbind_icon=0x7f020429;
        public static final int title_unbind_icon_hl=0x7f02042a;
        public static final int title_unbind_icon_n=0x7f02042b;
        public static final int toast_check=0x7f02042c;
        public static final int toast_checkbox=0x7f02042d;
        public static final int toast_person=0x7f02042e;
        public static final int toast_uncheck=0x7f02042f;
        public static final int top_edge_shadow=0x7f020430;
        public static final int topview_btn_back=0x7f020431;
        public static final int topview_btn_back_hl=0x7f020432;
        public static final int topview_btn_back_n=0x7f020433;
        public static final int transparent_background=0x7f020479;
        public static final int umeng_feedback_bar_bg=0x7f020434;
        public static final int umeng_feedback_blank_selector=0x7f020435;
        public static final int umeng_feedback_bottom_banner=0x7f020436;
        public static final int umeng_feedback_dev_bubble=0x7f020437;
        public static final int umeng_feedback_gradient_green=0x7f020438;
        public static final int umeng_feedback_gradient_orange=0x7f020439;
        public static final int umeng_feedback_gray_frame=0x7f02043a;
        public static final int umeng_feedback_list_item=0x7f02043b;
        public static final int umeng_feedback_list_item_pressed=0x7f02043c;
        public static final int umeng_feedback_list_item_selector=0x7f02043d;
        public static final int umeng_feedback_point_new=0x7f02043e;
        public static final int umeng_feedback_point_normal=0x7f02043f;
        public static final int umeng_feedback_see_list_normal=0x7f020440;
        public static final int umeng_feedback_see_list_pressed=0x7f020441;
        public static final int umeng_feedback_see_list_selector=0x7f020442;
        public static final int umeng_feedback_statusbar_icon=0x7f020443;
        public static final int umeng_feedback_submit_selector=0x7f020444;
        public static final int umeng_feedback_top_banner=0x7f020445;
        public static final int umeng_feedback_user_bubble=0x7f020446;
        public static final int umeng_feedback_write_normal=0x7f020447;
        public static final int umeng_feedback_write_pressed=0x7f020448;
        public static final int umeng_feedback_write_selector=0x7f020449;
        public static final int unfollowed_black_icon=0x7f02044a;
        public static final int unfollowed_white_icon=0x7f02044b;
        public static final int upload_to_kme_cloud=0x7f02044c;
        public static final int upload_to_kme_cloud_hl=0x7f02044d;
        public static final int upload_to_kme_cloud_n=0x7f02044e;
        public static final int video_filter=0x7f02044f;
        public static final int vignette_filter=0x7f020450;
        public static final int vintage_filter=0x7f020451;
        public static final int volume_control_bg=0x7f020452;
        public static final int wan_picksong_bg=0x7f020453;
        public static final int wan_picksong_center_bg_left=0x7f020454;
        public static final int wan_picksong_center_bg_right=0x7f020455;
        public static final int wan_picksong_center_fore=0x7f020456;
        public static final int wan_picksong_center_pic_hl=0x7f020457;
        public static final int wan_picksong_common=0x7f020458;
        public static final int wan_picksong_fav=0x7f020459;
        public static final int wan_picksong_local=0x7f02045a;
        public static final int wan_picksong_rank=0x7f02045b;
        public static final int wan_picksong_searchbar_bg=0x7f02045c;
        public static final int wan_picksong_singer_bg=0x7f02045d;
        public static final int wan_picksong_singer_fg=0x7f02045e;
        public static final int wan_picksong_zt=0x7f02045f;
        public static final int wan_searchview_icon=0x7f020460;
        public static final int waterwave_filter=0x7f020461;
        public static final int wechat_moment_rect_icon=0x7f020462;
        public static final int wechat_rect_icon=0x7f020463;
        public static final int weiqu=0x7f020464;
        public static final int weixiao=0x7f020465;
        public static final int what_new_0_bg=0x7f020466;
        public static final int what_new_0_fg=0x7f020467;
        public static final int what_new_1_bg=0x7f020468;
        public static final int what_new_1_fg=0x7f020469;
        public static final int what_new_2_bg=0x7f02046a;
        public static final int what_new_2_fg=0x7f02046b;
        public static final int wheel_bg=0x7f02046c;
        public static final int wheel_val=0x7f02046d;
        public static final int woman_sex_icon=0x7f02046e;
        public static final int wugu=0x7f02046f;
        public static final int xiangtu=0x7f020470;
        public static final int yansu=0x7f020471;
        public static final int yixin_moment_rect_icon=0x7f020472;
        public static final int yixin_rect_icon=0x7f020473;
        public static final int youhui_default_pic=0x7f020474;
        public static final int youhui_icon=0x7f020475;
        public static final int yun=0x7f020476;
        public static final int zhongqiang=0x7f020477;
        public static final int zoomblur_filter=0x7f020478;
    }
    public static final class dimen {
        public static final int KtvLogoView_FrameHeight=0x7f080035;
        public static final int KtvLogoView_FrameWidth=0x7f080034;
        public static final int KtvLogoView_LogoHeight=0x7f080037;
        public static final int KtvLogoView_LogoWidth=0x7f080036;
        public static final int KtvLogoView_LogoXOffset=0x7f080038;
        public static final int KtvLogoView_LogoYOffset=0x7f080039;
        public static final int OrderDetailsPage_lable_width=0x7f080024;
        public static final int OrderDetailsPage_text_marginLeft=0x7f080025;
        public static final int album_image_height=0x7f080016;
        public static final int album_image_width=0x7f080015;
        public static final int album_pin_marginLeft=0x7f080014;
        public static final int book_ktv_room_view_price_textSize_large=0x7f08002e;
        public static final int book_ktv_room_view_type_info_textSize=0x7f08002d;
        public static final int book_ktv_room_view_type_name_textSize=0x7f08002c;
        public static final int change_room_type_wheel_height=0x7f08002f;
        public static final int confirm_book_room_page_label_marginRight=0x7f080030;
        public static final int header_footer_left_right_padding=0x7f080003;
        public static final int header_footer_top_bottom_padding=0x7f080004;
        public static final int hear_margin=0x7f080033;
        public static final int history_order_details_page_text_marginLeft=0x7f080031;
        public static final int indicator_corner_radius=0x7f080001;
        public static final int indicator_internal_padding=0x7f080002;
        public static final int indicator_right_padding=0x7f080000;
        public static final int interaction_page_bottom_panel_height=0x7f08002b;
        public static final int ktv_details_page_two_way_grid_view_padding=0x7f080032;
        public static final int login_textSize=0x7f080023;
        public static final int medal_item_height_c=0x7f08002a;
        public static final int medal_item_height_h=0x7f080029;
        public static final int medal_item_height_n=0x7f080028;
        public static final int myHomePagePaddingBetweenItems=0x7f08003a;
        public static final int popup_char_min_length=0x7f080027;
        public static final int popup_char_size=0x7f080026;
        public static final int release_dynamic_image_height=0x7f080018;
        public static final int release_dynamic_image_width=0x7f080017;
        public static final int release_dynamic_margin_20dp=0x7f080019;
        public static final int release_dynamic_margin_bottom_20dp=0x7f08001d;
        public static final int release_dynamic_margin_left_20dp=0x7f08001a;
        public static final int release_dynamic_margin_right_20dp=0x7f08001b;
        public static final int release_dynamic_margin_top_20dp=0x7f08001c;
        public static final int release_dynamic_padding_20dp=0x7f08001e;
        public static final int release_dynamic_padding_bottom_20dp=0x7f080022;
        public static final int release_dynamic_padding_left_20dp=0x7f08001f;
        public static final int release_dynamic_padding_right_20dp=0x7f080020;
        public static final int release_dynamic_padding_top_20dp=0x7f080021;
        public static final int section_view_paddingBottom=0x7f08003d;
        public static final int section_view_paddingLeft=0x7f08003b;
        public static final int section_view_paddingRight=0x7f08003e;
        public static final int section_view_paddingTop=0x7f08003c;
        public static final int select_arrive_ktv_time_page_wheel_height=0x7f08003f;
        public static final int select_city_page_search_view_bg_height=0x7f080040;
        public static final int select_city_page_search_view_bg_padding_left_right=0x7f080041;
        public static final int select_city_page_text_paddingLeft=0x7f080042;
        public static final int spacing_10dp=0x7f080012;
        public static final int spacing_3dp=0x7f08000f;
        public static final int spacing_5dp=0x7f080010;
        public static final int spacing_6dp=0x7f08000e;
        public static final int spacing_large=0x7f080013;
        public static final int spacing_medium=0x7f080011;
        public static final int spacing_small=0x7f08000d;
        public static final int textSize_10sp=0x7f080005;
        public static final int textSize_large=0x7f080009;
        public static final int textSize_medium=0x7f080008;
        public static final int textSize_micro=0x7f080006;
        public static final int textSize_small=0x7f080007;
        public static final int textSize_xLarge=0x7f08000a;
        public static final int textSize_xxLarge=0x7f08000b;
        public static final int textSize_xxxLarge=0x7f08000c;
        public static final int time_picker_wheel_inner_margin=0x7f080043;
    }
    public static final class color {
        public static final int bg_gray=0x7f0a0004;
        public static final int black=0x7f0a0002;
        public static final int book_gray=0x7f0a0019;
        public static final int book_ktv_room_view_price_textColor=0x7f0a0029;
        public static final int book_ktv_room_view_type_info_textColor=0x7f0a002a;
        public static final int color_ktv_list_hear=0x7f0a0034;
        public static final int color_ktv_list_page_num=0x7f0a0033;
        public static final int color_ktv_list_page_num_bg=0x7f0a0032;
        public static final int color_ktv_list_page_order=0x7f0a0031;
        public static final int color_release_dynamic_cancel=0x7f0a0046;
        public static final int color_release_dynamic_content_bg=0x7f0a0045;
        public static final int color_release_dynamic_menu_cell_bg=0x7f0a0044;
        public static final int color_release_dynamic_release=0x7f0a0047;
        public static final int color_release_dynamic_title_bg=0x7f0a0048;
        public static final int common_song_cell_bg=0x7f0a002b;
        public static final int common_song_cell_center_down_left_textcolor=0x7f0a002e;
        public static final int common_song_cell_center_down_right_textcolor=0x7f0a002f;
        public static final int common_song_cell_center_up_textcolor=0x7f0a002d;
        public static final int common_song_cell_left_textcolor=0x7f0a002c;
        public static final int ctrl_light_bg=0x7f0a001b;
        public static final int ctrl_micro_bg=0x7f0a001c;
        public static final int ctrl_press=0x7f0a001d;
        public static final int ctrl_service_bg=0x7f0a001a;
        public static final int default_page_bg=0x7f0a000c;
        public static final int dialog_title_blue=0x7f0a0014;
        public static final int editview_hint_textcolor=0x7f0a000d;
        public static final int emoticon_bar_bg=0x7f0a0020;
        public static final int emoticon_detail=0x7f0a0022;
        public static final int emoticon_name=0x7f0a0021;
        public static final int emoticon_tab_bg=0x7f0a001e;
        public static final int emoticon_tab_line=0x7f0a001f;
        public static final int emptyview_textcolor=0x7f0a000e;
        public static final int find_text_color=0x7f0a0008;
        public static final int forgot_pwd_color_hl=0x7f0a000a;
        public static final int forgot_pwd_color_n=0x7f0a0009;
        public static final int friend_notice_layout_hl=0x7f0a0011;
        public static final int friend_notice_layout_n=0x7f0a0010;
        public static final int gray=0x7f0a0003;
        public static final int important_textcolor=0x7f0a000f;
        public static final int intonation_result_button_text_color=0x7f0a004b;
        public static final int intonation_text_common_color=0x7f0a0015;
        public static final int ktv_button_right_hint_textColor=0x7f0a0030;
        public static final int list_item_hl_bg=0x7f0a0018;
        public static final int list_item_n_bg=0x7f0a0017;
        public static final int member_detail_cell_left_textcolor=0x7f0a0035;
        public static final int msg_cell_bottom_label_color=0x7f0a0039;
        public static final int msg_cell_content_label_color=0x7f0a0038;
        public static final int msg_cell_main_label_color=0x7f0a0037;
        public static final int msg_cell_time_color=0x7f0a0036;
        public static final int msg_list_header_main_label_color=0x7f0a003a;
        public static final int msg_list_header_right_label_color=0x7f0a003b;
        public static final int orange=0x7f0a0016;
        public static final int possible_result_points=0x7f0a0027;
        public static final int record_cell_bg_color=0x7f0a003e;
        public static final int record_cell_digit_color=0x7f0a0042;
        public static final int record_cell_edge_line_color=0x7f0a003f;
        public static final int record_cell_name_color=0x7f0a0041;
        public static final int record_cell_score_color=0x7f0a0040;
        public static final int record_cell_time_color=0x7f0a0043;
        public static final int record_play_page_follow_text_color=0x7f0a004c;
        public static final int refresh_bg=0x7f0a0000;
        public static final int remote_control_text_color_gray=0x7f0a004d;
        public static final int remote_control_text_color_white=0x7f0a004e;
        public static final int selected_num_text_color=0x7f0a004f;
        public static final int status_unused_textColor=0x7f0a003d;
        public static final int status_used_textColor=0x7f0a003c;
        public static final int text_black=0x7f0a0006;
        public static final int text_gray=0x7f0a0005;
        public static final int text_num_gray=0x7f0a0013;
        public static final int text_white=0x7f0a0007;
        public static final int textcolor_150=0x7f0a000b;
        public static final int time_picker_wheel_weekday_highlight_textColor=0x7f0a004a;
        public static final int time_picker_wheel_weekday_normal_textColor=0x7f0a0049;
        public static final int transparent=0x7f0a0012;
        public static final int viewfinder_frame=0x7f0a0023;
        public static final int viewfinder_laser=0x7f0a0026;
        public static final int viewfinder_mask=0x7f0a0024;
        public static final int viewfinder_rect_corner=0x7f0a0025;
        public static final int white=0x7f0a0001;
        public static final int words_white_color=0x7f0a0028;
    }
    public static final class attr {
        public static final int activeImage=0x7f010014;
        public static final int background=0x7f010031;
        public static final int cacheColorHint=0x7f010020;
        public static final int columnWidth=0x7f010027;
        public static final int drawSelectorOnTop=0x7f01001c;
        public static final int enable_click=0x7f010032;
        public static final int gravity=0x7f010019;
        public static final int gridViewStyle=0x7f01001a;
        public static final int heightWeight=0x7f010017;
        public static final int horizontalSpacing=0x7f010024;
        public static final int icon=0x7f010033;
        public static final int imageSpacing=0x7f010015;
        public static final int inactiveImage=0x7f010013;
        public static final int label=0x7f010034;
        public static final int left_main_text=0x7f01002e;
        public static final int linkImgSrc=0x7f01002d;
        public static final int listSelector=0x7f01001b;
        public static final int numColumns=0x7f010029;
        public static final int numRows=0x7f01002a;
        public static final int ptrAdapterViewBackground=0x7f010010;
        public static final int ptrAnimationStyle=0x7f01000c;
        public static final int ptrDrawable=0x7f010006;
        public static final int ptrDrawableBottom=0x7f010012;
        public static final int ptrDrawableEnd=0x7f010008;
        public static final int ptrDrawableStart=0x7f010007;
        public static final int ptrDrawableTop=0x7f010011;
        public static final int ptrHeaderBackground=0x7f010001;
        public static final int ptrHeaderSubTextColor=0x7f010003;
        public static final int ptrHeaderTextAppearance=0x7f01000a;
        public static final int ptrHeaderTextColor=0x7f010002;
        public static final int ptrListViewExtrasEnabled=0x7f01000e;
        public static final int ptrMode=0x7f010004;
        public static final int ptrOverScroll=0x7f010009;
        public static final int ptrRefreshableViewBackground=0x7f010000;
        public static final int ptrRotateDrawableWhilePulling=0x7f01000f;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000d;
        public static final int ptrShowIndicator=0x7f010005;
        public static final int ptrSubHeaderTextAppearance=0x7f01000b;
        public static final int right_button_bg=0x7f010036;
        public static final int right_hint=0x7f010030;
        public static final int right_text=0x7f01002f;
        public static final int rowHeight=0x7f010028;
        public static final int scrollDirectionLandscape=0x7f010023;
        public static final int scrollDirectionPortrait=0x7f010022;
        public static final int scrollingCache=0x7f01001e;
        public static final int searchHint=0x7f010037;
        public static final int searchText=0x7f010038;
        public static final int section_text=0x7f010039;
        public static final int smoothScrollbar=0x7f010021;
        public static final int src=0x7f010018;
        public static final int stackFromBottom=0x7f01001d;
        public static final int stretchMode=0x7f010026;
        public static final int style=0x7f01002b;
        public static final int tableViewStyle=0x7f01002c;
        public static final int text=0x7f010035;
        public static final int transcriptMode=0x7f01001f;
        public static final int verticalSpacing=0x7f010025;
        public static final int widthWeight=0x7f010016;
    }
    public static final class array {
        public static final int blessing_text_template=0x7f0c0002;
        public static final int cancel=0x7f0c0006;
        public static final int pick_picture=0x7f0c0003;
        public static final int repick_picture=0x7f0c0004;
        public static final int save=0x7f0c0005;
        public static final int umeng_fb_UMageList=0x7f0c0000;
        public static final int umeng_fb_UMgenderList=0x7f0c0001;
    }
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int in_leftright=0x7f040002;
        public static final int in_rightleft=0x7f040003;
        public static final int no_change=0x7f040004;
        public static final int out_leftright=0x7f040005;
        public static final int out_rightleft=0x7f040006;
        public static final int pulltorefresh_slide_in_from_bottom=0x7f040007;
        public static final int pulltorefresh_slide_in_from_top=0x7f040008;
        public static final int pulltorefresh_slide_out_to_bottom=0x7f040009;
        public static final int pulltorefresh_slide_out_to_top=0x7f04000a;
        public static final int push_left_in=0x7f04000b;
        public static final int push_left_out=0x7f04000c;
        public static final int push_right_in=0x7f04000d;
        public static final int push_right_out=0x7f04000e;
        public static final int slide_down=0x7f04000f;
        public static final int slide_left_enter=0x7f040010;
        public static final int slide_left_exit=0x7f040011;
        public static final int slide_right_enter=0x7f040012;
        public static final int slide_right_exit=0x7f040013;
        public static final int slide_up=0x7f040014;
    }
}
