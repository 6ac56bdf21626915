/*
 * Holds the display settings for a countdown: number and suffix text styling, the suffix text and
 * margin for each time unit, which units are shown, and an optional background description.
 * Callers fill a StyleBuilder through chained setters and then call build(), which runs
 * normalize() to drop invalid values before wrapping the builder. Every getter on the style reads
 * straight from that builder, which is kept by reference and not copied, so setter calls on the
 * same builder after build() show up in the style without being normalized. Every setting is a
 * boxed type that starts as null, and null means "not set or discarded", so whatever draws the
 * countdown must supply its own defaults. BackgroundInfo is a separate chained object that records
 * whether any of its setters was ever called, and an untouched one is dropped at build time.
 */
package com.velritec.fgsdk.ui.myview.countdown;

/**
 * 定义/设置倒计时的样式.
 */
public class CountdownStyle {
    /**
     * The builder that every getter reads from; it is the same object build() was called on.
     */
    private StyleBuilder config;

    /**
     * Private, so instances come only from StyleBuilder.build(), after normalize() has run on the
     * builder.
     */
    private CountdownStyle(StyleBuilder builder) {
        config = builder;
    }


    /**
     * 数字的大小
     *
     * @return 大小
     */
    public Float getNumberSize() {
        // Null when never set, or when the set value was zero or negative, because normalize()
        // clears such sizes.
        return config.numberSize;
    }

    /**
     * 数字的颜色
     *
     * @return 颜色
     */
    public Integer getNumberColor() {
        return config.numberColor;
    }

    /**
     * 数字是否加粗
     *
     * @return 是否加粗
     */
    public Boolean getNumberBold() {
        return config.numberBold;
    }


    /**
     * 各个时间单位后缀的大小
     *
     * @return 大小
     */
    public Float getSuffixSize() {
        // Null when never set, or when the set value was zero or negative, because normalize()
        // clears it.
        return config.suffixSize;
    }

    /**
     * 各个时间单位后缀的颜色
     *
     * @return 颜色
     */
    public Integer getSuffixColor() {
        return config.suffixColor;
    }

    /**
     * 各个时间单位后缀是否加粗
     *
     * @return 是否加粗
     */
    public Boolean getSuffixBold() {
        return config.suffixBold;
    }


    /**
     * 天的后缀
     *
     * @return 天的后缀
     */
    public String getDaySuffix() {
        return config.daySuffix;
    }

    /**
     * 小时的后缀
     *
     * @return 小时的后缀
     */
    public String getHourSuffix() {
        return config.hourSuffix;
    }

    /**
     * 分钟的后缀
     *
     * @return 分钟的后缀
     */
    public String getMinuteSuffix() {
        return config.minuteSuffix;
    }


    /**
     * 秒的后缀
     *
     * @return 秒的后缀值
     */
    public String getSecondSuffix() {
        return config.secondSuffix;
    }


    /**
     * 毫秒的后缀
     *
     * @return 毫秒的后缀
     */
    public String getMillisecondSuffix() {
        return config.millisecondSuffix;
    }

    /**
     * 分隔符的后缀
     *
     * @return 秒和毫秒之间的分隔符的后缀
     */
    public String getSeparatorSuffix() {
        return config.separatorSuffix;
    }


    /**
     * 后缀相对于数字的位置
     *
     * @return 后缀的位置
     */
    public Integer getSuffixGravity() {
        // One of the SuffixGravity values 0, 1 or 2, or null; a value set outside that range, such
        // as 3 or -1, comes back as null after build().
        return config.suffixGravity;
    }


    /**
     * 天的后缀的距其相对位置的距离(可能为负数)
     *
     * @return 天的后缀的右边距值
     */
    public Float getDayMargin() {
        return config.dayMargin;
    }


    /**
     * 小时的后缀距其相对位置的右边距离(可能为负数)
     *
     * @return 小时的后缀右边距
     */
    public Float getHourMargin() {
        return config.hourMargin;
    }


    /**
     * 分钟的后缀距其相对位置的右边距离(可能为负数)
     *
     * @return 分钟的后缀右边距
     */
    public Float getMinuteMargin() {
        return config.minuteMargin;
    }


    /**
     * 秒后缀距其相对位置的右边距离(可能为负数)
     *
     * @return 秒后缀的右边距值
     */
    public Float getSecondMargin() {
        return config.secondMargin;
    }


    /**
     * 毫秒后缀距其相对位置的右边距离(可能为负数)
     *
     * @return 毫秒后缀的右边距值
     */
    public Float getMillisecondMargin() {
        return config.millisecondMargin;
    }


    /**
     * 秒和毫秒之间的分隔符左边距(可能为负数)
     *
     * @return 秒和毫秒之间的分隔符左边距
     */
    public Float getSeparatorMarginLeft() {
        return config.separatorMarginLeft;
    }


    /**
     * 秒和毫秒之间的分隔符右边距(可能为负数)
     *
     * @return 秒和毫秒之间的分隔符右边距
     */
    public Float getSeparatorMarginRight() {
        return config.separatorMarginRight;
    }


    /**
     * 背景的内边距
     *
     * @return 背景的内边距
     */
    public Float getBackgroundMargin() {
        return config.backgroundMargin;
    }


    /**
     * 获取边框的内边距
     *
     * @return 边框的内边距
     */
    public Float getBorderMargin() {
        return config.borderMargin;
    }


    /**
     * 获取时间单位相对于数字的内边距
     *
     * @return 时间单位相对于数字的内边距
     */
    public Float getSuffixMargin() {
        return config.suffixMargin;
    }


    /**
     * 获取是否需要强制将天数转换为小时数
     *
     * @return 是否需要强制将天数转换为小时数
     */
    public Boolean getConvertDaysToHours() {
        // Passed through as set; normalize() does not reconcile it with getShowDay().
        return config.convertDaysToHours;
    }


    /**
     * 获取是否显示天
     *
     * @return 是否显示天(false:不显示，true：显示)
     */
    public Boolean getShowDay() {
        // Can be null, since setShowDay takes a Boolean; the same holds for the other show flags
        // below.
        return config.showDay;
    }


    /**
     * 获取是否显示小时
     *
     * @return 是否显示小时(false:不显示, true:显示)
     */
    public Boolean getShowHour() {
        return config.showHour;
    }

    /**
     * 获取是否显示分
     *
     * @return 是否显示分(false:不显示, true:显示)
     */
    public Boolean getShowMinute() {
        return config.showMinute;
    }


    /**
     * 获取是否显示秒
     *
     * @return 是否显示秒(false:不显示, true:显示)
     */
    public Boolean getShowSecond() {
        return config.showSecond;
    }


    /**
     * 获取是否显示毫秒
     *
     * @return 是否显示毫秒(false:不显示, true:显示)
     */
    public Boolean getShowMillisecond() {
        return config.showMillisecond;
    }


    /**
     * 获取时间背景样式对象
     *
     * @return 时间背景样式
     */
    public BackgroundInfo getBackgroundInfo() {
        // Null when no BackgroundInfo was set or when the one set had no setter called on it. The
        // object returned is the one that was passed in and edited by normalize(), so changes made
        // through it also change this style.
        return config.backgroundInfo;
    }

    /**
     * 项目的样式Builder
     */
    public static class StyleBuilder {
        /**
         * All fields are boxed and start as null, which the getters hand out unchanged to mean
         * "not set".
         */
        private Float numberSize; // 数字的大小
        private Integer numberColor; // 数字的颜色
        private Boolean numberBold; // 数字是否加粗

        private Float suffixSize; // 后缀的大小
        private Integer suffixColor; // 后缀的颜色
        private Boolean suffixBold; // 后缀是否加粗
        private Integer suffixGravity; // 后缀相对于数字的位置
        private Float dayMargin; // 天的后缀距其相对位置的右边距(可能为负数)
        private Float hourMargin; // 小时的后缀距其相对位置的右边距离(可能为负数)
        private Float minuteMargin; // 分钟的后缀距其相对位置的右边距离(可能为负数)
        private Float secondMargin; // 秒后缀距其相对位置的右边距离(可能为负数)
        private Float millisecondMargin; // 毫秒后缀距其相对位置的右边距离(可能为负数)
        private Float separatorMarginLeft; // 秒和毫秒之间的分隔符左边距(可能为负数)
        private Float separatorMarginRight; // 秒和毫秒之间的分隔符右边距(可能为负数)
        private Float backgroundMargin; // 时间背景的内边距(可能为负数)
        private Float borderMargin; // 边框与数字的间距(可能为负数)
        private Float suffixMargin; // 时间单位相对于数字的内边距


        private Boolean showDay; // 是否显示天
        private Boolean showHour; // 是否显示小时
        private Boolean showMinute; // 是否显示分钟
        private Boolean showSecond; // 是否显示秒
        private Boolean showMillisecond; // 是否显示毫秒
        private Boolean convertDaysToHours; // 强制将天转换为小时

        private String daySuffix; // 天的后缀
        private String hourSuffix; // 小时的后缀
        private String minuteSuffix; // 分钟的后缀
        private String secondSuffix; // 秒的后缀
        private String millisecondSuffix; // 毫秒的后缀
        private String separatorSuffix; // 秒和毫秒的分隔符

        private BackgroundInfo backgroundInfo; // 时间背景相关信息

        /**
         * The number, color, size, margin and gravity setters take primitives, so once called they
         * can never put their field back to null; only the Boolean, String and BackgroundInfo
         * setters can.
         */
        public StyleBuilder setNumberSize(float size) {
            this.numberSize = size;
            return this;
        }

        public StyleBuilder setNumberColor(int color) {
            this.numberColor = color;
            return this;
        }

        public StyleBuilder setNumberBold(boolean isBold) {
            this.numberBold = isBold;
            return this;
        }

        public StyleBuilder setSuffixSize(float size) {
            this.suffixSize = size;
            return this;
        }

        public StyleBuilder setSuffixColor(int color) {
            this.suffixColor = color;
            return this;
        }

        public StyleBuilder setSuffixBold(boolean isBold) {
            this.suffixBold = isBold;
            return this;
        }


        public StyleBuilder setDaySuffix(String suffix) {
            this.daySuffix = suffix;
            return this;
        }

        public StyleBuilder setHourSuffix(String suffix) {
            this.hourSuffix = suffix;
            return this;
        }

        public StyleBuilder setMinuteSuffix(String suffix) {
            this.minuteSuffix = suffix;
            return this;
        }

        public StyleBuilder setSecondSuffix(String suffix) {
            this.secondSuffix = suffix;
            return this;
        }

        public StyleBuilder setMillisecondSuffix(String suffix) {
            this.millisecondSuffix = suffix;
            return this;
        }

        public StyleBuilder setSeparatorSuffix(String suffix) {
            this.separatorSuffix = suffix;
            return this;
        }

        public StyleBuilder setDayMargin(float margin) {
            this.dayMargin = margin;
            return this;
        }

        public StyleBuilder setHourMargin(float margin) {
            this.hourMargin = margin;
            return this;
        }

        public StyleBuilder setMinuteMargin(float margin) {
            this.minuteMargin = margin;
            return this;
        }

        public StyleBuilder setSecondMargin(float margin) {
            this.secondMargin = margin;
            return this;
        }

        public StyleBuilder setMillisecondMargin(float margin) {
            this.millisecondMargin = margin;
            return this;
        }

        public StyleBuilder setSeparatorMarginLeft(float margin) {
            this.separatorMarginLeft = margin;
            return this;
        }

        public StyleBuilder setSeparatorMarginRight(float margin) {
            this.separatorMarginRight = margin;
            return this;
        }

        public StyleBuilder setBackgroundMargin(float margin) {
            this.backgroundMargin = margin;
            return this;
        }

        public StyleBuilder setBorderMargin(float margin) {
            this.borderMargin = margin;
            return this;
        }


        public StyleBuilder setSuffixMargin(float margin) {
            this.suffixMargin = margin;
            return this;
        }

        public StyleBuilder setSuffixGravity(int suffixGravity) {
            this.suffixGravity = suffixGravity;
            return this;
        }

        /**
         * Takes a Boolean, so passing null returns this flag to the unset state.
         */
        public StyleBuilder setConvertDaysToHours(Boolean isConvertDaysToHours) {
            this.convertDaysToHours = isConvertDaysToHours;
            return this;
        }

        public StyleBuilder setShowDay(Boolean isShowDay) {
            this.showDay = isShowDay;
            return this;
        }

        public StyleBuilder setShowHour(Boolean isShowHour) {
            this.showHour = isShowHour;
            return this;
        }

        public StyleBuilder setShowMinute(Boolean isShowMinute) {
            this.showMinute = isShowMinute;
            return this;
        }

        public StyleBuilder setShowSecond(Boolean isShowSecond) {
            this.showSecond = isShowSecond;
            return this;
        }

        public StyleBuilder setShowMillisecond(Boolean isShowMillisecond) {
            this.showMillisecond = isShowMillisecond;
            return this;
        }

        /**
         * Stores the reference itself; normalize() later edits this same object in place.
         */
        public StyleBuilder setBackgroundInfo(BackgroundInfo backgroundInfo) {
            this.backgroundInfo = backgroundInfo;
            return this;
        }

        // 清除无效的设置
        private void normalize() {
            // Sizes that are zero or negative count as unset, e.g. setNumberSize(0f) makes
            // getNumberSize() return null.
            if (numberSize != null && numberSize <= 0)
                numberSize = null;

            if (suffixSize != null && suffixSize <= 0)
                suffixSize = null;

            // configured stays false only when none of the object's setters was called, so such an
            // empty object is discarded rather than kept.
            if (backgroundInfo != null && !backgroundInfo.configured)
                backgroundInfo = null;

            if (backgroundInfo != null) {
                // Division line color and size are kept only when showDivisionLine is exactly
                // TRUE; a null flag counts as hidden. The clearing setters also set configured,
                // which is already true here.
                Boolean isShowTimeBgDivisionLine = backgroundInfo.getShowDivisionLine();
                if (isShowTimeBgDivisionLine == null || !isShowTimeBgDivisionLine) {
                    backgroundInfo.setDivisionLineColor(null); // 取消分割线相关属性
                    backgroundInfo.setDivisionLineSize(null);
                }

                // Border color, radius and size are kept only when showBorder is exactly TRUE;
                // backgroundRadius is separate and never cleared here.
                Boolean isShowTimeBgBorder = backgroundInfo.getShowBorder();
                if (isShowTimeBgBorder == null || !isShowTimeBgBorder) {
                    backgroundInfo.setBorderColor(null); // 取消边框相关属性
                    backgroundInfo.setBorderRadius(null);
                    backgroundInfo.setBorderSize(null);
                }

                // A background size of zero or less is treated as unset, the same rule as the text
                // sizes.
                if (backgroundInfo.getBackgroundSize() != null && backgroundInfo.getBackgroundSize() <= 0)
                    backgroundInfo.setBackgroundSize(null);
            }

            // 无效的对齐方式置空
            if (suffixGravity != null && (suffixGravity < 0 || suffixGravity > 2))
                suffixGravity = null;
        }

        /**
         * 构造项目的样式
         *
         * @return 项目的样式
         */
        public CountdownStyle build() {
            // normalize() runs on every build(), so building twice from one builder gives two
            // styles that share the same normalized fields.
            normalize();
            return new CountdownStyle(this);
        }
    }


    /**
     * 后缀相对于数字的位置
     */
    public static class SuffixGravity {
        /**
         * normalize() accepts only 0 to 2 for suffixGravity, which are exactly these three values.
         */
        public static final int GRAVITY_TOP = 0; // 后缀在数字上方
        public static final int GRAVITY_CENTER = 1; // 后缀在数字居中
        public static final int GRAVITY_BOTTOM = 2; // 后缀在数字下方
    }

    /**
     * Describes the box drawn behind the time numbers, with optional division lines between
     * numbers and an optional border. Each setter sets configured to true even when given null, so
     * setBackgroundColor(null) alone is enough to keep this object through build().
     */
    public static class BackgroundInfo {
        private Integer backgroundColor; // 背景色
        private Float backgroundSize; // 背景的大小(宽和高)
        private Float backgroundRadius; // 背景的圆角

        private Boolean showDivisionLine; // 是否展示分隔线
        private Integer divisionLineColor; // 时间背景的数字之间的分隔线颜色
        private Float divisionLineSize; // 时间背景的数字之间的分隔线大小

        private Boolean showBorder; // 是否显示边框
        private Integer borderColor; // 时间背景边框的颜色
        private Float borderSize; // 时间背景的边框大小(宽)
        private Float borderRadius; // 时间背景的边框圆角

        /**
         * Lets normalize() tell an object whose setters were never called from one set only to
         * nulls.
         */
        private boolean configured = false; // 是否进行了设置

        public BackgroundInfo setBackgroundColor(Integer color) {
            configured = true;
            backgroundColor = color;
            return this;
        }

        public BackgroundInfo setBackgroundSize(Float size) {
            configured = true;
            backgroundSize = size;
            return this;
        }

        public BackgroundInfo setBackgroundRadius(Float radius) {
            configured = true;
            backgroundRadius = radius;
            return this;
        }

        public BackgroundInfo setShowDivisionLine(Boolean showTimeBgDivisionLine) {
            configured = true;
            showDivisionLine = showTimeBgDivisionLine;
            return this;
        }

        public BackgroundInfo setDivisionLineSize(Float divisionLineSize) {
            configured = true;
            this.divisionLineSize = divisionLineSize;
            return this;
        }

        public BackgroundInfo setDivisionLineColor(Integer divisionLineColor) {
            configured = true;
            this.divisionLineColor = divisionLineColor;
            return this;
        }

        public BackgroundInfo setShowBorder(Boolean showTimeBgBorder) {
            configured = true;
            showBorder = showTimeBgBorder;
            return this;
        }

        public BackgroundInfo setBorderSize(Float borderSize) {
            configured = true;
            this.borderSize = borderSize;
            return this;
        }

        public BackgroundInfo setBorderColor(Integer borderColor) {
            configured = true;
            this.borderColor = borderColor;
            return this;
        }

        public BackgroundInfo setBorderRadius(Float borderRadius) {
            configured = true;
            this.borderRadius = borderRadius;
            return this;
        }

        public Integer getBackgroundColor() {
            return backgroundColor;
        }

        public Integer getDivisionLineColor() {
            return divisionLineColor;
        }

        public Float getDivisionLineSize() {
            return divisionLineSize;
        }

        public Boolean getShowDivisionLine() {
            return showDivisionLine;
        }

        public Float getBackgroundRadius() {
            return backgroundRadius;
        }

        public Float getBackgroundSize() {
            return backgroundSize;
        }

        public Boolean getShowBorder() {
            return showBorder;
        }

        public Integer getBorderColor() {
            return borderColor;
        }

        public Float getBorderSize() {
            return borderSize;
        }

        public Float getBorderRadius() {
            return borderRadius;
        }
    }
}
