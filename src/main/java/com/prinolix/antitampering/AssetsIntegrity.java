package com.prinolix.antitampering;

import android.content.res.AssetManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class AssetsIntegrity {

    /**
     * This must stay in step with the stored digests. Changing the algorithm without regenerating
     * the table makes every file fail the check.
     */
    private static final String MESSAGE_DIGEST_ALGORITHM = "SHA-256";

    /**
     * Decoded asset paths are relative to this folder inside the APK's assets.
     */
    private static final String ASSETS_BASE_PATH = "www/";

    // Expected SHA-256 hex digests, keyed by Base64-encoded asset path
    private static final Map<String, String> assetsHashes = Collections.unmodifiableMap(new HashMap<String, String>(174) {
        {
            put("MTEuODJhMGY0MGI0ZDJiYWU3OC5qcw==", "0596911c579516686643e5e0e54b94bcae67c8e3856161249f62faf28746c197");
            put("MTUyLmRlNzkyOWI3MjlhZWFkNDcuanM=", "8792594db28265433d2c32662d97a59ec779e9a267f7f46e5e96547ff3110b71");
            put("MjM2LmRmYmQ1MGQ5MzVlMDEyNjYuanM=", "d1516d23b0ff96ebbd92c50d4f563867441d6971ade351d9fcc23d796b881fd5");
            put("Mjc2LjQxZjdkOTZiZjQyZDQzNTUuanM=", "88836ac53076d2c1fd7e916529a7bfb5c70550aba037350dce9ee7ea3afcb47d");
            put("MzExLjEwM2RlZTQ1Zjc4OTdiOGMuanM=", "129512e89d652c94e0970f9bf6fa731c0c3d41cf9abfa320172c9a251856f185");
            put("M3JkcGFydHlsaWNlbnNlcy50eHQ=", "7cf8c28fdce5a1db141ee8f0dfa8ab0b7a691bf50e036c8c681c1e4ff1a136b8");
            put("NDEzLmRjYzk3YWJhMTRhMDk4ZTguanM=", "27f7d61bd1577669cd57ea320012e10c74077e309c7db78084d462a191f1c264");
            put("NDYwLjNjZDVmYWMxY2M2NGZmZDMuanM=", "bc6d82f8965d96dc160ccacdd6786c3604ca2ebd301906a4967c192f3e6dd15d");
            put("NTg3LjcyYTIwMjRjYWU2NTMzZDUuanM=", "38bc629f194a1c4b7cdbf3b01ecc927824d9832ea1c7fa09c7d5b151dc427dd6");
            put("NjE4LjMyNGNiNzFkYmQwOGQyMmYuanM=", "310dfd62cb94c115917036398df7ef6562a222101f29b19b50721099681f689b");
            put("NjQyLjRmNmFlMDJlMjQxMGUwOTcuanM=", "acfcdd0d5b451c1108770160a795c0e3f668cdc5deca4ec72fec3b3d01c7e7af");
            put("NjYzLjNlNWE1YzdiNTBmNzRjZDcuanM=", "f4167592997454f04d0a78b433aa81fd9c105aa604b615003f258bc0dffd4760");
            put("NjgwLmQ5MTJlYjZlMmFlNDFmNmMuanM=", "e92512b70a17c15f3e848dc1422b60454eab85146c9650f0fe9e7d91c9b1ecd3");
            put("NzM5LmE4OGJlMzIzZTMzMjg2NDEuanM=", "3d0650063eb87497b47b80981fe869b9fdb5ca182449ef2e09a70e6952b26864");
            put("NzU2LjExMDBiZWFkMGNhYzFlNTMuanM=", "8490985047858b4fd638db159ab3f10be7239cea110dcce227ef766842144ea0");
            put("OC42NjY3OTRjM2EyMmI3NzM5Lmpz", "1907c32e63a74dd850453ad2c22d3d3a0b3f5469659ff1a0b65a52cf279705f4");
            put("T3BlblNhbnMtQm9sZC45MzI4NzRlNzE3MThjNmE5LnR0Zg==", "a7a9bc7f28ff83b07b2ddba69d443a0b11a43ae48a5bfbed6ff2df69ad42471a");
            put("T3BlblNhbnMtQm9sZEl0YWxpYy5jZmE1YjRlNjg5ZmVjMzMzLnR0Zg==", "2bcc060c6fe6eb4982c4b6d2f0372a3e1430193376a508347f5642a1dceefd80");
            put("T3BlblNhbnMtRXh0cmFCb2xkLjk0MWQ1NDFjMGJlOGM4NjIudHRm", "36bddff92ad92f166393fe7bcfbdadc03c7e6adb3ea8e8b1d420d2538ccc3ffd");
            put("T3BlblNhbnMtRXh0cmFCb2xkSXRhbGljLjc4ODVkZjU3YTM5MGVmYWEudHRm", "82d104ca105c475dd1558b99ca826428db801f14e8cc2d7cbab4dddd0930562d");
            put("T3BlblNhbnMtSXRhbGljLjEzNmNkZWViOWRhMWRlMzIudHRm", "7cfab6aa32952e53233e27c2861594304739df3502e1f36db92f9827e6efab1a");
            put("T3BlblNhbnMtTGlnaHQuMWFmZjZmNGMwODBkNjE3MS50dGY=", "31d2623760fe7a8f3d90aaa14c3428ddc45e12a07e60213fbbac715615d3f090");
            put("T3BlblNhbnMtTGlnaHRJdGFsaWMuYjA3MmQ0MjM2YTAyYmVhNS50dGY=", "2074b379b31435bb3f216d40560d29a7f4baf2a985368faa23d51542db0df2e6");
            put("T3BlblNhbnMtUmVndWxhci5iYjY2MDRiM2UwMGRlZTkyLnR0Zg==", "34a1accaf54a0f37ef59bc7083986ba45b27c6ec5e1d8af07822595aa881d04b");
            put("T3BlblNhbnMtU2VtaUJvbGQuZjk5ZWNiMGE5YWYwZDY0MS50dGY=", "c729fb9e9113b95da37edd1ee95a983d22c46b646fc2427641943ecd3b86e104");
            put("T3BlblNhbnMtU2VtaUJvbGRJdGFsaWMuYjUxNGEwNjZmYzA0YjI2NS50dGY=", "365bf6bd83b78a80eed6dbdeb4e4d46be558ae77debe8c34345e4509ade978a2");
            put("YXJyb3ctcmVkLjJhMDU4YzNjNTcyODA0NGMuc3Zn", "8d3f590f11f7c17058e7fc79293f3c99379b2fad5d25639f656f8ef8c076fe1d");
            put("YXNzZXRzL2ZvbnRzL0xJQ0VOU0UudHh0", "cfcf908d24262a2274cfdd9c9b3f6d680a6496f4c4938a9844db5705c62e1cc3");
            put("YXNzZXRzL2ZvbnRzL09wZW5TYW5zLUJvbGQudHRm", "a7a9bc7f28ff83b07b2ddba69d443a0b11a43ae48a5bfbed6ff2df69ad42471a");
            put("YXNzZXRzL2ZvbnRzL09wZW5TYW5zLUJvbGRJdGFsaWMudHRm", "2bcc060c6fe6eb4982c4b6d2f0372a3e1430193376a508347f5642a1dceefd80");
            put("YXNzZXRzL2ZvbnRzL09wZW5TYW5zLUV4dHJhQm9sZC50dGY=", "36bddff92ad92f166393fe7bcfbdadc03c7e6adb3ea8e8b1d420d2538ccc3ffd");
            put("YXNzZXRzL2ZvbnRzL09wZW5TYW5zLUV4dHJhQm9sZEl0YWxpYy50dGY=", "82d104ca105c475dd1558b99ca826428db801f14e8cc2d7cbab4dddd0930562d");
            put("YXNzZXRzL2ZvbnRzL09wZW5TYW5zLUl0YWxpYy50dGY=", "7cfab6aa32952e53233e27c2861594304739df3502e1f36db92f9827e6efab1a");
            put("YXNzZXRzL2ZvbnRzL09wZW5TYW5zLUxpZ2h0LnR0Zg==", "31d2623760fe7a8f3d90aaa14c3428ddc45e12a07e60213fbbac715615d3f090");
            put("YXNzZXRzL2ZvbnRzL09wZW5TYW5zLUxpZ2h0SXRhbGljLnR0Zg==", "2074b379b31435bb3f216d40560d29a7f4baf2a985368faa23d51542db0df2e6");
            put("YXNzZXRzL2ZvbnRzL09wZW5TYW5zLVJlZ3VsYXIudHRm", "34a1accaf54a0f37ef59bc7083986ba45b27c6ec5e1d8af07822595aa881d04b");
            put("YXNzZXRzL2ZvbnRzL09wZW5TYW5zLVNlbWlCb2xkLnR0Zg==", "c729fb9e9113b95da37edd1ee95a983d22c46b646fc2427641943ecd3b86e104");
            put("YXNzZXRzL2ZvbnRzL09wZW5TYW5zLVNlbWlCb2xkSXRhbGljLnR0Zg==", "365bf6bd83b78a80eed6dbdeb4e4d46be558ae77debe8c34345e4509ade978a2");
            put("YXNzZXRzL2kxOG4vZW4uanNvbg==", "8e25fbbd2ae1e0e969a647101a11b797fad7650a014e891d8a00bbc8cdfdd750");
            put("YXNzZXRzL2ltYWdlcy9jdG9zLXZlcmlmaWNhdGlvbi9pY29uLWF2YXRhci5wbmc=", "3adcfc8256600bdab6789a793fc1a2b89e21cfdb0e9a304749f2f0e0fff48c72");
            put("YXNzZXRzL2ltYWdlcy9jdG9zLXZlcmlmaWNhdGlvbi9pY29uLW15Y2FkLnBuZw==", "929d7ad5c736077dc512cf24fac9d62c3b2b2336df5376980f0f4b043d697682");
            put("YXNzZXRzL2ltYWdlcy9jdG9zLXZlcmlmaWNhdGlvbi9pbmZvLWljb24ucG5n", "7d519aa7fbe75113b7a8ba372fcc84c8e94037f3caec2c549535e9e4de53ddb6");
            put("YXNzZXRzL2ltYWdlcy9jdG9zLXZlcmlmaWNhdGlvbi9zZWN1cmUtaWNvbi5wbmc=", "49014d9a1fc79d64e767c45e4b5e55cc8fa09a271478b451236ee40822068c82");
            put("YXNzZXRzL2ltYWdlcy9mdW5kLXRyYW5zZmVyL2ZweC1sb2dvLnN2Zw==", "3c26a37beb58af3d87eb9e9774408ab95bf0b4ca769897226effab3957c0014c");
            put("YXNzZXRzL2ltYWdlcy9oZWFkZXIvYXZhdGFyLWhpZ2hsaWdodGVkLnN2Zw==", "a2cf5ef1752a3c8ca1c793b4ebf4c690d59a76fcff516473fa6dbf3e56f7b6b3");
            put("YXNzZXRzL2ltYWdlcy9oZWFkZXIvYmFjay1yZWQuc3Zn", "edb4773d9adb46ffd95695e4f5f604c72244bba265be4ae37badd3f58b25f52a");
            put("YXNzZXRzL2ltYWdlcy9oZWFkZXIvYmFjay13aGl0ZS5zdmc=", "a770a76de84df6684f75df3b6a4ba838aedda6e93bd5d8db56b0dba4b99c5542");
            put("YXNzZXRzL2ltYWdlcy9oZWFkZXIvaGVscC1yZWQuc3Zn", "431e934d17483fac540149ad06997275cf35b708620a861666a76046467dcccf");
            put("YXNzZXRzL2ltYWdlcy9oZWFkZXIvaGVscC13aGl0ZS5zdmc=", "ec27120ea0e4dd1019dbf07af8824825192b571e6cac072ec6690711eb6c527b");
            put("YXNzZXRzL2ltYWdlcy9oZWFkZXIvbG9nby5zdmc=", "d957ac304c7109a7caabb9142cc095f078a67ac3fab8f6168aa7f6a92ea574da");
            put("YXNzZXRzL2ltYWdlcy9oZWFkZXIvbW9iaWxlLXBob25lLnN2Zw==", "940accf3944819b453cf18a7bbb7caf422d4879409cdd465cd51355eef63e3c0");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9hY3RpdmF0ZS1hY2MtaWNvbi5zdmc=", "308bed687ffe17a0a0474a83cd7ebb327d9a9bc44101bd3cd121ae92afd2280e");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9hY3RpdmF0ZS1hY2NvdW50LnN2Zw==", "7644281b9d38ece37e0ddb2ebf24dec657683a57bd8a4accc5b2366d77571bae");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9hcHBsaWNhdGlvbi1mb3JtLnN2Zw==", "49dcf9312ff71e4f141fe653da7fe3dc338540a6044abdf584edc43ae9777209");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9hcHBsaWNhdGlvbi5zdmc=", "49dcf9312ff71e4f141fe653da7fe3dc338540a6044abdf584edc43ae9777209");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9hcnJvdy1kb3duLWdyYXkuc3Zn", "b8fb10f788772e53dd46de5b1cf6a46330c0160ac67426d1a0be39fa0d3b566b");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9hcnJvdy1kb3duLXdoaXRlLnN2Zw==", "fb46ca751ba7086477b7836227b5b405f7647e6afcf82888985d00c91e47bde1");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9hcnJvdy1yZWQuc3Zn", "8d3f590f11f7c17058e7fc79293f3c99379b2fad5d25639f656f8ef8c076fe1d");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9hcnJvdy15ZWxsb3cuc3Zn", "de0216a63545e8ef3b1dc50bcba9b8eb15b5aa84033277149d1418b291ad717a");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9jaGVjay5zdmc=", "30434e7b27b9489d7fefdba64338b5aa89daa01941ff0066c74f5e574ae9b88f");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9jbGlja3MtaWQuc3Zn", "6940c0116e4af774e152bcbae958e8b728145ebb506a8b90df6f7e0a78b9b533");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9jb21iaW5lZC1zaGFwZS13aGl0ZS5zdmc=", "cc99cd9c1503f135502a3da655c6d29e6b3a08ff350a7c35a46eaa2231a46b9a");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9jb21wYXJlLnN2Zw==", "f760e421c3da0780b1d859faf9382647809652f4096ccce850441d2aacced631");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9jb21wbGV0ZS5zdmc=", "fab08ce66f03d5221c0a4fdec4229141d112acaf8f82ac69ea54bdfd2aa457e0");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9jb250YWN0LWRldGFpbHMuc3Zn", "940accf3944819b453cf18a7bbb7caf422d4879409cdd465cd51355eef63e3c0");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9kZWJpdC1jYXJkLnN2Zw==", "f6c96a4be8a8f0272cd6a9ecb33e849deb89febf5a583d650d9178bf8767e1ce");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9kb25lLnN2Zw==", "30434e7b27b9489d7fefdba64338b5aa89daa01941ff0066c74f5e574ae9b88f");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9kb3duLWNvcHkuc3Zn", "a007b2ee922faf81a8343c945f84f6fcbb305e8974169ff09d45e74765a82ccb");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9kb3duLnN2Zw==", "a6a91f060d71c92574fd197aa1a15ba34d0d10a8f4a945e22c733152cda0892e");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9kb3dubG9hZC1hcHAuc3Zn", "90b5ae5790dd4ff25aa3b8ffbe15ef215cdf3e52d8a2328ccdbed017eee323f6");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9kb3dubG9hZC5zdmc=", "86bc05f13f342649cf5b083133f5ee649dbf55462d67de9d0cb85efcedb7205b");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9kdWl0Tm93LnN2Zw==", "3d5e448e8918bc87d29c7bd3435010581bb0f8439f62cc0526c1b771b1a4c34f");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9kdWl0bm93LWxvZ28uc3Zn", "3d5e448e8918bc87d29c7bd3435010581bb0f8439f62cc0526c1b771b1a4c34f");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9lZGl0LnN2Zw==", "65fbaa5235f51499a6dc42c6ef91313152840dd31fd15a990afc456076ff3d28");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9lbWFpbC5zdmc=", "d74f3dd1b8eefc17ec89d82f90d80a2d016c24c9ab8ce3a852877b2bcf6c5b9e");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9lcnJvci5zdmc=", "b04db9dac078ac1a294cde02cb916d79a0bfed3488cf1b64ffff4d5da1d2f6d2");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9leWUtb2ZmLnN2Zw==", "7f5b312e6ed8fa8d7c3dd1a6fb1aaef48b4248684f5c23b0be813e3f6a00ff54");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9leWUtb24uc3Zn", "d02de6cb13285d5fd9455ec4d3b6a345f2651d72e2d6188e6915652ff40c114a");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9mb3JtLWljb24uc3Zn", "fab08ce66f03d5221c0a4fdec4229141d112acaf8f82ac69ea54bdfd2aa457e0");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9pZGVudGl0eS1jaGVjay5zdmc=", "a2cf5ef1752a3c8ca1c793b4ebf4c690d59a76fcff516473fa6dbf3e56f7b6b3");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9pbnRlcmVzdC1yYXRlLnN2Zw==", "b89504cd608b1be7a1ac8656f0218cae9ca82b1cba6f0397dda0bf430c6a2c66");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9saWdodC13YXJuaW5nLnN2Zw==", "66b57cef12d8aa0cc47b028bbbb0372b8d94ba8fea5fbbec31239fb3bd3ffda4");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9tYWlsLXRpbHRlZC5zdmc=", "4fd15ad4ce2e7eb586291afbebd134c4a1893b2084214d2926b47e9be122d409");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9taW5pLWljb25zLWJnLnN2Zw==", "b1b608cada3aca949c9a8558b4f54de106e1ab23ba60ccc24d2cc08d917e89e5");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9wZW9wbGUuc3Zn", "6f6486758d8efcc84f2e381b105e983799679a316f769cffb66ba484be56956d");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9wcm9maXQtcmF0ZS5zdmc=", "9dab9e4a0482a9d8e1641b93280ed42ddabe7f2cd7f216015c601c78f57b51da");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9yaWdodC1hcnJvdy5zdmc=", "2c45d5e8895de185c92e390c3987ffaf1f20602e697b14b1bdacf7f02049f608");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy9zZWUtYWxsLXByb2R1Y3RzLnN2Zw==", "163d6e72a6fc108851b914252a1bf920c3d25d6a40be4f0af73198a059ca16ce");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy93YXJuaW5nLnN2Zw==", "d49a0cea868c9cc1109677173e1eeabdac21349bb80732fa6dceeefaec80814c");
            put("YXNzZXRzL2ltYWdlcy9pY29ucy93ZWxjb21lLWNpbWItYXBwbHktbG9nby5zdmc=", "b83dce1e6998e44711850ad5b94fe8241c68ec8b2c5c389f8fd29405724c4040");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL2xpbmUuc3Zn", "fa61f6a4f613432f9d4cc60b78bc963d85c7b5c19da09a342f4c5cc247d29d17");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTEvc2xpZGUtMS1iZy5zdmc=", "18452eb20e849f881b0d4dd22fc7a96858f351afbeaece8480e4fb835e9e5193");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTEvc2xpZGUtMS5wbmc=", "9593384cc621dfa34ec03e7dfe9a926337b6a019fd7e0510b0b416d2d5ddb717");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTEvc2xpZGUtMUAyeC5wbmc=", "0153819e7d6baa110f67826737027f56773fe4689121fff8506354625cba6c4c");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTEvc2xpZGUtMUAzeC5wbmc=", "772836fe3a8500f133a03a0180035971ede9400b6ba58ae8aa4f272e5d3afcff");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTIvY2ltYi1jYXJkLnBuZw==", "91cee759cfd45584601705fbf6c6e8f7a46ae3b354b0fec558f0a8e972c5ea89");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTIvY2ltYi1jYXJkQDJ4LnBuZw==", "4e5b8dedf299ce774be467fd07af2a55e417bdfacd698a6ad75c25e195421b08");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTIvY2ltYi1jYXJkQDN4LnBuZw==", "fb7b37df06c0835010615e6e6946abcbf4a26a5cc6e4bfd151d7ed8f09f9a278");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTIvc2xpZGUtMi1iZy5zdmc=", "859de38b024c8ffcc53e43c2481e4911076b539b0cf0328bcb00839eeb248982");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTIvc2xpZGUtMi5wbmc=", "f9fe1d3fff064dbf0e6807a718401380832130e1993d4c0ba88fe71a2fda0589");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTIvc2xpZGUtMkAyeC5wbmc=", "716f448ec48687fd6f8067ca6f932113bd28b55d277b7d68e76e7530bbaadb17");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTIvc2xpZGUtMkAzeC5wbmc=", "953d0771282f36da5edaa569486391d9a22d64f39f3b6aa5706523676f37b365");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTMvZmVlLnN2Zw==", "c34849427e53c06ea07a5bf1e1fc3264c37127129329905a5947520da95e0d61");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTMvcG9pbnRzLnN2Zw==", "8623aaa54e018115637465149d98b609b909966d21a7ac2fde845f231a2fe60a");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTMvcmV3YXJkcy5zdmc=", "c7655ad9cbd36c728e5de811cc1deb48e19aa6242f563f392ccc87a9ea77b136");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTMvc2xpZGUtMy1iZy5zdmc=", "d4d98c38d723caf34f7d0efbf854e4ed0812bef261d2678da70f85fff18ecb83");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTMvc2xpZGUtMy5wbmc=", "584a809589bc6ff45264cf168ab0a9ad7e7bd73e628421267418dfa1463adc30");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTMvc2xpZGUtM0AyeC5wbmc=", "f240ee7e7792eb8e9d771dedab76802db72fa0ac0d5f7c29723888b2c85bbdf3");
            put("YXNzZXRzL2ltYWdlcy9sYW5kaW5nL3NsaWRlLTMvc2xpZGUtM0AzeC5wbmc=", "7a0054348f2a5250251e498b7e733b945728cd350d8c954afd04dc4124936ecf");
            put("YXNzZXRzL2ltYWdlcy9sb2FkZXIvY3Rvc19sb2FkZXJfMTVzZWNzLTJ4LmdpZg==", "786d7d5a9f5dd7acaeb4d1fbfcddb51105151e01147ee6ea477337e1e7661ac4");
            put("YXNzZXRzL2ltYWdlcy9sb2dvL29jdG8tc2F2ZXItY2hlY2tsaXN0LnN2Zw==", "11459c1b791605c3dcf54cce5696f1f74bf7b514e844745e55aa05daac852108");
            put("YXNzZXRzL2ltYWdlcy9sb2dvL29jdG8tc2F2ZXItaW5zdHJ1Y3Rpb24uc3Zn", "11459c1b791605c3dcf54cce5696f1f74bf7b514e844745e55aa05daac852108");
            put("YXNzZXRzL2ltYWdlcy9uby1uZXR3b3JrL2xpbmUuc3Zn", "5c0e8e6ce375510c44c70f94cbd5c7b936b5e2f6b841c1ca57c37c6e0ff447de");
            put("YXNzZXRzL2ltYWdlcy9yYXRpbmcvaWNvbi1jbG9zZS5zdmc=", "9469435a2865cd3060afc8f6a355a9111668772469c57e51b25bbdb4bbf052b1");
            put("YXNzZXRzL2ltYWdlcy9yYXRpbmcvdmlzdWFsLW9jdG8uc3Zn", "03970fbe900df43294bfa0e3efe321bfe4fa1e43e9f5161a4d02655be2063854");
            put("YXNzZXRzL2xvZ28vbG9nby5zdmc=", "ae8ebb1334a50b5e5cf1ab1cf1ba93eb7ed817cc12ae1b4569080534c9cf7b21");
            put("YXNzZXRzL3Njc3MvYXBwLnNjc3M=", "19e90660ce03c744050e9ab8296d5a1a7f02b1901fca3116a7b74e74faa4287d");
            put("YXNzZXRzL3Njc3MvYm90dG9tLXNoZWV0LnNjc3M=", "51756cac04bd8f2fa09c3315292004b3cbca3214c1f1987d6cf8413d55e474b7");
            put("YXNzZXRzL3Njc3MvZm9udC1zaXplLWNvbXB1dGUuc2Nzcw==", "077681270881e090cdc322f5de4adb3343ec1360835f28f45f16bacbece46c1f");
            put("YXNzZXRzL3Njc3MvZm9udHMuc2Nzcw==", "6a75b2ffd647a884a0026ca075bac544c0454c91b76351caf63c1ebd2c365725");
            put("YXNzZXRzL3Njc3MvbWVkaWEtYnJlYWtwb2ludHMuc2Nzcw==", "a1f3e236044872bbedd35fc45c7bf6c1e9f602d6718130a4e718788196d3d98f");
            put("YXNzZXRzL3Njc3MvcG9wb3Zlci5zY3Nz", "102551a32a117d9a3eaaf0a380d844edfabfa4a11a9c941267bc1d0ad3b57523");
            put("YXNzZXRzL3Njc3Mvc3R5bGVzLnNjc3M=", "bf0a8cce1b4ed38f13191bd81bfaf56879235a8c20bc09afb05a032a99e77abf");
            put("YXNzZXRzL3Njc3MvdGhlbWVzLnNjc3M=", "1ac6370f456ac95e17775dfd81ea1208ec9bb49bf382af02206ff207a20461e6");
            put("YXNzZXRzL3Njc3MvdXRpbHMuc2Nzcw==", "fd0e3570b428b2f7afa97f32246e15ad03f73122b9d92cec16c0bd9a3dea3f15");
            put("Y2hlY2suOWM0MjFmOTdmYjFmNGNhOS5zdmc=", "30434e7b27b9489d7fefdba64338b5aa89daa01941ff0066c74f5e574ae9b88f");
            put("Y2ltYi1jYXJkQDJ4LjdjY2VkNmVkZWNjNGMwZWIucG5n", "4e5b8dedf299ce774be467fd07af2a55e417bdfacd698a6ad75c25e195421b08");
            put("Y2ltYi1jYXJkQDN4LjM4NGJjNjdlNGRhNzRhYWQucG5n", "fb7b37df06c0835010615e6e6946abcbf4a26a5cc6e4bfd151d7ed8f09f9a278");
            put("Y29tbW9uLjY3N2U3MzVmZGZmYmNlMzMuanM=", "4b3a00ee519eee58f9e94c939024df46b29d89766032b4ce5f7aef26fc6b6460");
            put("Y29yZG92YS5qcw==", "bbd9dcffe0da0fce13f1cfb2854b5b35ae657844471e16bb91d9490b82bb4aec");
            put("Y29yZG92YV9wbHVnaW5zLmpz", "0c9a4ffaa4cc3a3a610cf2c9d16ea27feee9fef4c86c0fc4be0f930101048aff");
            put("ZG9uZS45YzQyMWY5N2ZiMWY0Y2E5LnN2Zw==", "30434e7b27b9489d7fefdba64338b5aa89daa01941ff0066c74f5e574ae9b88f");
            put("ZG93bi41N2VkNGNlYTA5ODUxNWY4LnN2Zw==", "a6a91f060d71c92574fd197aa1a15ba34d0d10a8f4a945e22c733152cda0892e");
            put("ZG93bmxvYWQtYXBwLjk4OTcwMjE4NmQxNzg4NDAuc3Zn", "90b5ae5790dd4ff25aa3b8ffbe15ef215cdf3e52d8a2328ccdbed017eee323f6");
            put("ZXJyb3IuNmVjMGUwY2IxNmRiNTg1ZC5zdmc=", "b04db9dac078ac1a294cde02cb916d79a0bfed3488cf1b64ffff4d5da1d2f6d2");
            put("ZmF2aWNvbi5pY28=", "2d0a4f5a77c788b084919b1b8cad5713d9dfc3388ef29969c4cb66c28092e683");
            put("Zm9udGF3ZXNvbWUtd2ViZm9udC4yYjEzYmFhN2RkNGY1NGM5LmVvdA==", "7bfcab6db99d5cfbf1705ca0536ddc78585432cc5fa41bbd7ad0f009033b2979");
            put("Zm9udGF3ZXNvbWUtd2ViZm9udC44YTdjYjI3ZDE0MmUzZTE5LnR0Zg==", "aa58f33f239a0fb02f5c7a6c45c043d7a9ac9a093335806694ecd6d4edc0d6a8");
            put("Zm9udGF3ZXNvbWUtd2ViZm9udC5jZjAxMTU4M2ZiODFkZjlmLndvZmY=", "ba0c59deb5450f5cb41b3f93609ee2d0d995415877ddfa223e8a8a7533474f07");
            put("Zm9udGF3ZXNvbWUtd2ViZm9udC5kYTkwOWFhMDk4YjBlZTJkLnN2Zw==", "ad6157926c1622ba4e1d03d478f1541368524bfc46f51e42fe0d945f7ef323e4");
            put("Zm9udGF3ZXNvbWUtd2ViZm9udC5lOTk1NTc4MDg1NmNmOGFhLndvZmYy", "2ad3558a1aa832f4b0277da2ec56ce9c3054501017c4afa389fa9240360c198f");
            put("aW5kZXguaHRtbA==", "9a209916da37b57c6ea4cae89a89953001943cbea86f26e6efbeb9509948be18");
            put("bGlnaHQtd2FybmluZy4xM2VmNDYwNWM2ZTNiMjFmLnN2Zw==", "66b57cef12d8aa0cc47b028bbbb0372b8d94ba8fea5fbbec31239fb3bd3ffda4");
            put("bWFpbC10aWx0ZWQuZTUyOTkyZjA5YzBlMWUzOS5zdmc=", "4fd15ad4ce2e7eb586291afbebd134c4a1893b2084214d2926b47e9be122d409");
            put("bWFpbi41MzVjNjljZDU1YmMyYTJjLmpz", "21980b623cc002230ebdd3be9e0dc23873eaf576feffbdf8ec09835cecc547a8");
            put("bWluaS1pY29ucy1iZy40ZjYyOTQ2N2NlNzQyYjg2LnN2Zw==", "b1b608cada3aca949c9a8558b4f54de106e1ab23ba60ccc24d2cc08d917e89e5");
            put("cGVvcGxlLmEwNDJiYWRmZjdjMzZiYzYuc3Zn", "6f6486758d8efcc84f2e381b105e983799679a316f769cffb66ba484be56956d");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hbmRyb2lkLXBlcm1pc3Npb25zL3d3dy9wZXJtaXNzaW9ucy5qcw==", "211ab1b3942bb3c078547a86f25fd18cb90ec4940de0947b017d60f3ba14fa75");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hbmRyb2lkLXNhZmV0eW5ldC93d3cvc2FmZXR5bmV0Lmpz", "17d026e50913f07d50ab433f6b1eb8c8b2260013ecad878f54b5a6ca7d7e2d35");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hbnRpdGFtcGVyaW5nL3d3dy9BbnRpVGFtcGVyaW5nLmpz", "601e62a8ab434e8884ecf2b2bb811da79a3f3ed72d3c4bb4bc5a9e3ef1ef9b9c");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hcHAtZXhpdC93d3cvRXhpdEFwcC5qcw==", "02affb8cb0d3b109a0d99f4711391590776a3c84133893519712ca47d4cb232f");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1hcHAtdmVyc2lvbi93d3cvQXBwVmVyc2lvblBsdWdpbi5qcw==", "8542c42bfb175d803943e0c419dbb2199953da052d32145cc9b4a8a3d4d633ed");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1kZXZpY2Uvd3d3L2RldmljZS5qcw==", "558335fd8693220f34f71584e400a9d4ad825da9db758c6206dede705aa453d1");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1kaWFsb2dzL3d3dy9hbmRyb2lkL25vdGlmaWNhdGlvbi5qcw==", "3dc265e3b3bfc8883414f7b1b8834297f60f0104943873d05fb890a547715644");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1kaWFsb2dzL3d3dy9ub3RpZmljYXRpb24uanM=", "ca7c0b23043a68787d920773198f9dd5fd6d1c564c66c78a7fe52c4910b99d3a");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maXJlYmFzZS1keW5hbWljbGlua3Mvd3d3L0ZpcmViYXNlRHluYW1pY0xpbmtzLmpz", "80f90943e341b71e99a1fbfed070c7c11ce0ba99a1f6f8b2917ae992f976ef5b");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1maXJlYmFzZXgvd3d3L2ZpcmViYXNlLmpz", "79e00cf8e6cb65ce7cd205cf33833e6284f6a3a6992adf65645d716da183c125");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1pbmFwcGJyb3dzZXIvd3d3L2luYXBwYnJvd3Nlci5qcw==", "5814a86327926aa169fbd29a6302810473400c3ce5c737f556f6abd4f0ddd4e4");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1pcm9vdC93d3cvaXJvb3QuanM=", "b5e1fbffe6567bc783726c0181cc57405be1984f7ca31ba896a94aec85379929");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1rZXlib2FyZC93d3cva2V5Ym9hcmQuanM=", "78a7ed81c59a924c835894662e700c474adcfd19690b425576b8af603724aade");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1uZXR3b3JrLWluZm9ybWF0aW9uL3d3dy9Db25uZWN0aW9uLmpz", "c5c4d3d55435078de0a6ba60d1d06098394bda0ad532e05e4da943b20bacc6e1");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1uZXR3b3JrLWluZm9ybWF0aW9uL3d3dy9uZXR3b3JrLmpz", "99021cf95cf2e97f45b0230263a135f6f2e5d7ae5e6b8356410148a8480ee7ea");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1zZWN1cmUtc3RvcmFnZS93d3cvc2VjdXJlc3RvcmFnZS5qcw==", "8b6299fb14ee35b3db8015f40820e4d31afa08c94f4203229b79d1fef17c21f8");
            put("cGx1Z2lucy9jb3Jkb3ZhLXBsdWdpbi1zaWduYXR1cmUtZmluZ2VycHJpbnQvd3d3L1NpZ25hdHVyZUZpbmdlcnByaW50UGx1Z2luLmpz", "6100a026323a39d77a225f84dc2b74a3a431630718fd1a63ad8973f0b8fa4a9c");
            put("cGx1Z2lucy9jb3Jkb3ZhX3BsdWdpbl94ZW5jaGFpbi93d3cvWGVuY2hhaW5TREsuanM=", "299b2d27de060c10df004e5ecd9860405a4077de90fa1c214129fe9e56d75367");
            put("cG9seWZpbGxzLmZiNWZiM2JjNTQyM2ZhYzEuanM=", "c3ed960b6f904eec0d7218ef764be50637a5041c35e127980a435a5231ded721");
            put("cnVudGltZS43NTQyNThmY2FlMWM3NjI3Lmpz", "860f5a7f2e1dd61728bdb1038b09ca5e62ddc3abcb7ea5f40a146ae9a66ce900");
            put("c2xpZGUtMS1iZy40YWI3ZDk4ZTAzODMwNmJhLnN2Zw==", "18452eb20e849f881b0d4dd22fc7a96858f351afbeaece8480e4fb835e9e5193");
            put("c2xpZGUtMS41YThkYzAxOTYyYzkxZjE4LnBuZw==", "9593384cc621dfa34ec03e7dfe9a926337b6a019fd7e0510b0b416d2d5ddb717");
            put("c2xpZGUtMi1iZy41N2FhOTg2ZWJiZjg4NmI1LnN2Zw==", "859de38b024c8ffcc53e43c2481e4911076b539b0cf0328bcb00839eeb248982");
            put("c2xpZGUtMi5kZGZkMGYyZGUwNDM1N2UzLnBuZw==", "f9fe1d3fff064dbf0e6807a718401380832130e1993d4c0ba88fe71a2fda0589");
            put("c2xpZGUtMy1iZy4wYzczMTRjMWQ5MGQxZWU1LnN2Zw==", "d4d98c38d723caf34f7d0efbf854e4ed0812bef261d2678da70f85fff18ecb83");
            put("c2xpZGUtMy5jNjU3M2Y0NDA1ZWZmNDQ4LnBuZw==", "584a809589bc6ff45264cf168ab0a9ad7e7bd73e628421267418dfa1463adc30");
            put("c3R5bGVzLjI5ZDcyNGNlYzMyOGJkNTkuY3Nz", "68dc2e3ef7dc218663d4522dec64bd520f36ce2bce473ea5386c807cdb239e57");
        }
    });

    /**
     * Verifies every listed asset against its expected SHA-256 digest. This returns only when all
     * entries match, giving a JSON object whose "count" is the number of entries checked. Any
     * mismatch throws an Exception naming the decoded file path. A missing or unreadable asset
     * ends the check with whatever exception open or read throws.
     */
    public static JSONObject check(AssetManager am) throws Exception {
        // HashMap iteration order is unspecified, so the order in which files are checked is not
        // the order of the table. The first mismatch throws and ends the loop. The remaining
        // assets go unchecked, and no count is returned.
        for (Map.Entry<String, String> entry : assetsHashes.entrySet()) {
            // A key that is not valid Base64 makes decode throw
            // IllegalArgumentException before any file is opened. The decoded bytes are read as
            // UTF-8 to form the path string.
            byte[] decoded = Base64.decode(entry.getKey(), Base64.DEFAULT);
            String file = new String(decoded, StandardCharsets.UTF_8);
            // Each decoded path is resolved under "www/" by plain concatenation, so the decoded
            // path must be relative and must not begin with a slash. If an asset listed in the
            // table is absent, AssetManager.open throws an IOException. That ends the check with
            // that exception rather than the tamper message below.
            String shasum;
            try (InputStream is = am.open(ASSETS_BASE_PATH.concat(file))) {
                shasum = getFileHash(is);
            }
            // The match is an exact, case-sensitive string compare against the lowercase hex from
            // getFileHash. A stored digest therefore has to be 64 lowercase hex characters. An
            // uppercase or truncated value fails even when the content is unchanged. A null value
            // also fails.
            if (entry.getValue() != null && entry.getValue().equals(shasum)) continue;
            // The message carries the decoded path, not the Base64 key, so callers see which file
            // failed.
            throw new Exception("Content of " + file + " has been tampered");
        }
        // This point is reached only after every entry matched. "count" equals the table size,
        // which would be 0 if the table were empty.
        JSONObject res = new JSONObject();
        res.put("count", assetsHashes.size());
        return res;
    }

    /**
     * Reads the stream to its end and returns the SHA-256 digest as 64 lowercase hex characters.
     * The whole file is held in memory before hashing, so memory use grows with the asset's size.
     * An empty stream still yields the digest of zero bytes.
     */
    private static String getFileHash(InputStream is) throws IOException, NoSuchAlgorithmException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int bytesRead = 0;
        // The 16384-byte buffer only sets the chunk size for copying. It has no effect on the
        // resulting digest.
        byte[] buffer = new byte[16384];
        // read returns -1 only at end of stream. A read that returns 0 bytes writes nothing and
        // the loop continues. Only bytesRead bytes are copied, so stale data left in the buffer
        // from an earlier, larger read is never written.
        while (-1 != (bytesRead = is.read(buffer, 0, buffer.length))) {
            bos.write(buffer, 0, bytesRead);
        }
        bos.flush();
        byte[] data = bos.toByteArray();
        // Every Java platform must provide SHA-256, so NoSuchAlgorithmException is declared but
        // not expected here. A new MessageDigest is created on each call, so no digest state
        // carries over between files.
        MessageDigest messageDigest = MessageDigest.getInstance(MESSAGE_DIGEST_ALGORITHM);
        // digest(data) hashes the full content in one step and returns 32 bytes, which become 64
        // hex characters below.
        byte[] hashValue = messageDigest.digest(data);
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < hashValue.length; i++) {
            // Masking with 0xFF turns a signed byte into 0..255 so that negative bytes are not
            // printed as a long run of "f" digits. Values below 0x10 get a leading zero, so every
            // byte takes exactly two characters. For example, byte 0x0A becomes "0a" and byte -1
            // becomes "ff". Without the padding, 0x0A would give just "a", the string would be
            // shorter than 64 characters, and it would never match a stored digest.
            if ((hashValue[i] & 0xFF) < 0x10) {
                buff.append("0");
            }
            buff.append(Integer.toHexString(hashValue[i] & 0xFF));
        }
        return new String(buff);
    }

}
