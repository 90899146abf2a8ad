/*
 * Checks PinyinInitials.getInitial: Chinese text yields the lower-case pinyin initial of its first
 * character, other text keeps its first letter with its case, and text of spaces alone yields an
 * empty string.
 */
package com.quaneno.oa.biz.oa.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinInitialsTest {

    @Test
    public void aChineseNameGivesTheInitialOfItsFirstCharacterAndOtherTextItsFirstLetter() {
        PinyinInitials initials = PinyinInitials.getInstance();
        assertEquals("z", initials.getInitial("张三"));
        assertEquals("l", initials.getInitial("李四"));
        assertEquals("w", initials.getInitial("王"));
        assertEquals("A", initials.getInitial("Anna"));
        assertEquals("", initials.getInitial("  "));
    }
}
