/*
 * Checks that createUrl appends parameters as key=value pairs in map insertion order, with the
 * defaults from setDefaultRequestParameter first and slashes and dots left unencoded. It also
 * checks that a call without parameters still ends in a question mark.
 */
package jp.teldenia.android.namidensetsu.net;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class TransactionCommonTest {

    @Test
    public void urlCarriesDefaultsAndCallerParametersUnencoded() {
        Map<String, String> params = new LinkedHashMap<>();
        TransactionCommon.setDefaultRequestParameter(params);
        params.put("av", "9.9");
        params.put("date", "2026/12/17");
        assertEquals("https://api.example/api/pointlist.php?os=Android&pg=2&av=9.9&date=2026/12/17",
                TransactionCommon.createUrl("https://api.example/api/", "pointlist.php", params));
        assertEquals("https://h/p?", TransactionCommon.createUrl("https://h/", "p"));
    }
}
