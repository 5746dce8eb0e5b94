/*
 * Carries a native error code as a Long and lists the known codes as constants, grouped under
 * comment headers. In hex, each group occupies its own block. The warnings and the IO, FS and
 * ACL-to-system groups use the 0x7010, 0x7030, 0x7040 and 0x7020 prefixes and fit in Int. The SDK,
 * Bluetooth, SCP and URI graphics codes use 0x9030, 0x8010, 0x8020 and 0x8040, exceed
 * Int.MAX_VALUE (2,147,483,647) and are therefore typed Long. Callers compare errorCode against
 * these constants, and nothing in this class maps a code back to its name.
 */
package com.zalvenix.k11.sdk

/**
 * Passes no message to Exception(), so message is null and toString() shows only the class name.
 * Log errorCode explicitly to see which failure occurred. The class is open, so subclasses can
 * extend it.
 */
open class K11SDKException(val errorCode: Long) : Exception() {
    companion object {
        /**
         * OK is the only zero value here. It is an Int, so comparing it with the Long errorCode
         * needs a conversion such as OK.toLong() == errorCode.
         */
        const val OK : Int = 0

        // SDK
        const val WARN_ALREADY_INITED : Int = 1880096769
        /**
         * Together with WARN_ALREADY_INITED (0x70100001), this code forms a two-value warning
         * block; this one is 0x70100002. Both are Int, so they need toLong() before being compared
         * with errorCode.
         */
        const val WARN_TAG_REPLACED : Int = 1880096770
        /**
         * Equals 0x90300003. Every code from here through the firmware group sits in one
         * 0x90300001 to 0x9030001F block, and the values are not in order across the listing.
         */
        const val K11_SDK_ERROR_COMMAND_NOT_FOUND_IN_SCRIPT : Long = 2419064835
        const val K11_SDK_ERROR_INVALID_KEYMO_RESPONSE : Long = 2419064836
        const val K11_SDK_ERROR_RESOURCE_PROTOCOL_NOT_YET_IMPLEMENTED : Long = 2419064837
        const val K11_SDK_ERROR_RESOURCE_PROTOCOL_UNKNOWN : Long = 2419064838
        const val K11_SDK_ERROR_RESOURCE_TYPE_UNKNOWN : Long = 2419064839
        const val K11_SDK_ERROR_KEYMO_ALREADY_ACTIVATED : Long = 2419064842
        const val K11_SDK_ERROR_COULD_NOT_GET_STAMP_USER : Long = 2419064843
        const val K11_SDK_ERROR_COULD_NOT_DECODE_HEXADECIMAL_STRING : Long = 2419064845
        const val K11_SDK_ERROR_NETWORK : Long = 2419064853

        // HTTP return codes
        const val K11_SDK_ERROR_NETWORK_BAD_REQUEST : Long = 2419064847
        /**
         * The HTTP codes are not a separate range: BAD_REQUEST 2419064847 (0x9030000F) falls
         * between the hexadecimal-decoding code 2419064845 and K11_SDK_ERROR_NETWORK 2419064853.
         * Group checks must therefore name each constant rather than test a range.
         */
        const val K11_SDK_ERROR_NETWORK_CONFLICT : Long = 2419064851
        const val K11_SDK_ERROR_NETWORK_FORBIDDEN : Long = 2419064849
        const val K11_SDK_ERROR_NETWORK_INTERNAL_SERVER_ERROR : Long = 2419064852
        const val K11_SDK_ERROR_NETWORK_NOT_FOUND : Long = 2419064850
        const val K11_SDK_ERROR_NETWORK_PARAMETER_IS_NULL : Long = 2419064857
        const val K11_SDK_ERROR_NETWORK_UNAUTHORIZED : Long = 2419064848

        /**
         * Holds 2419064833 (0x90300001), the lowest value in the 0x9030 block.
         */
        const val K11_SDK_ERROR_X509 : Long = 2419064833
        const val K11_SDK_ERROR_ASN1 : Long = 2419064858
        const val K11_SDK_ERROR_COULD_NOT_CONVERT_STRING_TO_CSTRING : Long = 2419064844
        const val K11_SDK_ERROR_COULD_NOT_CONVERT_CHAR_PTR_TO_STRING : Long = 2419064856
        const val K11_SDK_ERROR_FFI_BUFFER_TOO_SMALL : Long = 2419064855
        const val K11_SDK_ERROR_FFI_PARAMS_ARE_NULL : Long = 2419064854

        const val K11_SDK_ERROR_COULD_NOT_ENCODE_ASN1_SIZE : Long = 2419064834
        const val K11_SDK_ERROR_COULD_NOT_PARSE_PKCS12 : Long = 2419064860
        const val K11_SDK_ERROR_INVALID_PKCS12_PASSWORD : Long = 2419064861
        const val K11_SDK_ERROR_MAXIMUM_NUMBER_OF_PROOFS_REACHED : Long = 2419064859

        // Firmware
        const val K11_SDK_ERROR_INVALID_MCU_VERSION : Long = 2419064863
        /**
         * Together with K11_SDK_ERROR_INVALID_MCU_VERSION (2419064863, 0x9030001F), this is one of
         * the two highest values in the 0x9030 block. The firmware codes share that block with the
         * general SDK codes.
         */
        const val K11_SDK_ERROR_INVALID_SE_VERSION : Long = 2419064862

        // Drivers

        // BLUETOOTH
        const val K11_DRIVER_BLUETOOTH_ERROR_ADAPTER_IS_NULL : Long = 2148532225
        /**
         * The Bluetooth codes start at 0x80100001 (ADAPTER_IS_NULL). This one is 0x80100003, and
         * the run ends at 0x80100030 with GLOBAL_REF-style entries such as JAVA_VM.
         */
        const val K11_DRIVER_BLUETOOTH_ERROR_PERIPHERAL_IS_NULL : Long = 2148532227
        const val K11_DRIVER_BLUETOOTH_ERROR_CHARACTERISTIC_IS_NULL : Long = 2148532229
        const val K11_DRIVER_BLUETOOTH_ERROR_COULD_NOT_WRITE : Long = 2148532245
        const val K11_DRIVER_BLUETOOTH_ERROR_COULD_NOT_READ : Long = 2148532258
        const val K11_DRIVER_BLUETOOTH_ERROR_COULD_NOT_GENERATE_RUNTIME : Long = 2148532247
        const val K11_DRIVER_BLUETOOTH_ERROR_PROPERTIES_ARE_NULL : Long = 2148532236
        const val K11_DRIVER_BLUETOOTH_ERROR_NOT_SUPPORTED : Long = 2148532264
        const val K11_DRIVER_BLUETOOTH_ERROR_LOCAL_NAME_IS_NULL : Long = 2148532237
        const val K11_DRIVER_BLUETOOTH_ERROR_INVALID_BDADDR : Long = 2148532266
        const val K11_DRIVER_BLUETOOTH_ERROR_NAME_MISMATCH : Long = 2148532238
        const val K11_DRIVER_BLUETOOTH_ERROR_UUID : Long = 2148532265
        const val K11_DRIVER_BLUETOOTH_ERROR_IO : Long = 2148532267
        const val K11_DRIVER_BLUETOOTH_ERROR_DEVICE_NOT_FOUND : Long = 2148532262
        const val K11_DRIVER_BLUETOOTH_ERROR_NOT_CONNECTED : Long = 2148532263
        const val K11_DRIVER_BLUETOOTH_ERROR_PERMISSION_DENIED : Long = 2148532261
        const val K11_DRIVER_BLUETOOTH_ERROR_TIMEOUT : Long = 2148532260
        const val K11_DRIVER_BLUETOOTH_ERROR_COULD_SETUP_CLASS_LOADER : Long = 2148532259
        const val K11_DRIVER_BLUETOOTH_ERROR_TRY_FROM_SLICE : Long = 2148532268
        const val K11_DRIVER_BLUETOOTH_ERROR_JNI : Long = 2148532269
        const val K11_DRIVER_BLUETOOTH_ERROR_GLOBAL_REF : Long = 2148532270
        const val K11_DRIVER_BLUETOOTH_ERROR_TRY_FROM_VEC : Long = 2148532271
        const val K11_DRIVER_BLUETOOTH_ERROR_JAVA_VM : Long = 2148532272
        /**
         * Holds 2148597759, which is 0x8010FFFF, the top of the 0x8010 block and well apart from
         * the other Bluetooth codes at 0x80100001 to 0x80100030.
         */
        const val K11_DRIVER_BLUETOOTH_ERROR_OTHER : Long = 2148597759

        // SCP
        const val K11_DRIVER_SCP_ERROR_INVALID_DATA_SIZE : Long = 2149580840
        /**
         * The SCP codes fill 0x80200006 to 0x8020003D. This one is 0x80200029, and the order of
         * the listing does not follow the values.
         */
        const val K11_DRIVER_SCP_ERROR_INVALID_MAC_IV : Long = 2149580841
        const val K11_DRIVER_SCP_ERROR_INCORRECTLY_WRAPPED_MESSAGE : Long = 2149580839
        const val K11_DRIVER_SCP_ERROR_INVALID_PADDING : Long = 2149580843
        const val K11_DRIVER_SCP_ERROR_UNIMPLEMENTED_TLV : Long = 2149580844
        const val K11_DRIVER_SCP_ERROR_AES_CIPHER_PAD_ERROR : Long = 2149580860
        const val K11_DRIVER_SCP_ERROR_AES_CIPHER_UNPAD_ERROR : Long = 2149580861
        const val K11_DRIVER_SCP_ERROR_INVALID_AES_CIPHER_LENGTH : Long = 2149580848
        const val K11_DRIVER_SCP_ERROR_INVALID_PUBLIC_KEY : Long = 2149580851
        const val K11_DRIVER_SCP_ERROR_INVALID_SIGNATURE : Long = 2149580852
        const val K11_DRIVER_SCP_ERROR_INVALID_SECRET_KEY : Long = 2149580853
        const val K11_DRIVER_SCP_ERROR_INVALID_SHARED_SECRET : Long = 2149580854
        const val K11_DRIVER_SCP_ERROR_INVALID_TWEAK : Long = 2149580856
        const val K11_DRIVER_SCP_ERROR_NOT_ENOUGH_MEMORY : Long = 2149580857
        const val K11_DRIVER_SCP_ERROR_INVALID_PARITY_VALUE : Long = 2149580859
        const val K11_DRIVER_SCP_ERROR_INVALID_PUBLIC_KEY_SUM : Long = 2149580858
        const val K11_DRIVER_SCP_ERROR_INVALID_RECOVERY_ID : Long = 2149580855
        const val K11_DRIVER_SCP_ERROR_INCORRECT_SIGNATURE : Long = 2149580849
        const val K11_DRIVER_SCP_ERROR_INVALID_MESSAGE : Long = 2149580850
        const val K11_DRIVER_SCP_ERROR_TRY_FROM_SLICE : Long = 2149580847
        /**
         * Holds 2149580806 (0x80200006), the lowest SCP value.
         */
        const val K11_DRIVER_SCP_ERROR_INVALID_SCP_PARAMETERS : Long = 2149580806
        const val K11_DRIVER_SCP_ERROR_INVALID_SCP_STATE : Long = 2149580811
        const val K11_DRIVER_SCP_ERROR_INVALID_SCP_SESSION_INDEX : Long = 2149580821
        const val K11_DRIVER_SCP_ERROR_INVALID_SCP_VERSION : Long = 2149580820
        const val K11_DRIVER_SCP_ERROR_INVALID_SPROOF_SE : Long = 2149580835
        const val K11_DRIVER_SCP_ERROR_INVALID_STATIC_SESSION_DIV_SE_NONCE : Long = 2149580823
        const val K11_DRIVER_SCP_ERROR_SE_PROOF_TOO_SMALL : Long = 2149580833
        const val K11_DRIVER_SCP_ERROR_SCP_REQUEST_MODE_NOT_RESPECTED : Long = 2149580822
        const val K11_DRIVER_SCP_ERROR_SE_ID_TOO_SMALL : Long = 2149580813
        const val K11_DRIVER_SCP_ERROR_UNEXPECTED_PACKET : Long = 2149580812
        const val K11_DRIVER_SCP_ERROR_UNEXPECTED_REPLY : Long = 2149580832
        const val K11_DRIVER_SCP_ERROR_UNEXPECTED_SCP_SESSION_INDEX : Long = 2149580834
        const val K11_DRIVER_SCP_ERROR_UNSUPPORTED_SCP_VERSION : Long = 2149580807
        const val K11_DRIVER_SCP_ERROR_WRAPPED_DATA_TOO_SMALL : Long = 2149580831

        // GRAPHICS
        const val K11_GRAPHICS_ERROR_INVALID_URI_FORMAT : Long = 2151677953
        /**
         * The two URI graphics codes are 0x80400001 and 0x80400002, the only values in the 0x8040
         * block.
         */
        const val K11_GRAPHICS_ERROR_INVALID_URI_PROTOCOL : Long = 2151677954
        /**
         * Shares the value 2419064838 (0x90300006) with K11_SDK_ERROR_RESOURCE_PROTOCOL_UNKNOWN,
         * so an errorCode of that value matches both names. In a when expression, the first of the
         * two branches listed wins.
         */
        const val K11_GRAPHICS_ERROR_GENERIC : Long = 2419064838

        // FS-IO errors

        // IO
        const val IOERROR_INTERNAL : Int = 1882193923
        /**
         * The IO errors run from 0x70300003 to 0x70300009, directly after IORET_EOF and
         * IORET_DATA_AVAILABLE (0x70300001 and 0x70300002) at the end of this list. These are Int
         * values, compared with errorCode via toLong().
         */
        const val IOERROR_STATE : Int = 1882193924
        const val IOERROR_TOO_MANY_DATA : Int = 1882193925
        const val IOERROR_EOF : Int = 1882193926
        const val IOERROR_FULL : Int = 1882193927
        const val IOERROR_CACHE_LOCKED : Int = 1882193928
        const val IOERROR_CACHE_NOT_LOCKED : Int = 1882193929

        // FS
        const val FSERROR_IO : Int = 1883242497
        /**
         * The FS errors form one gapless run, from FSERROR_IO at 0x70400001 to FSERROR_NAMETOOLONG
         * at 0x7040000E. This one is 0x70400002.
         */
        const val FSERROR_CORRUPT : Int = 1883242498
        const val FSERROR_NOENT : Int = 1883242499
        const val FSERROR_EXIST : Int = 1883242500
        const val FSERROR_NOTDIR : Int = 1883242501
        const val FSERROR_ISDIR : Int = 1883242502
        const val FSERROR_NOTEMPTY : Int = 1883242503
        const val FSERROR_BADF : Int = 1883242504
        const val FSERROR_FBIG : Int = 1883242505
        const val FSERROR_INVAL : Int = 1883242506
        const val FSERROR_NOSPC : Int = 1883242507
        const val FSERROR_NOMEM : Int = 1883242508
        const val FSERROR_NOATTR : Int = 1883242509
        const val FSERROR_NAMETOOLONG : Int = 1883242510

        // ACL
        const val ERROR_ACL_ACCESS_DENIED : Int = 1881145345
        /**
         * The ACL, TAG, check, data, function, mechanism and system groups together form a single
         * gapless run, from 1881145345 (0x70200001) to 1881145373 (0x7020001D). The headers split
         * the run by topic, not by value.
         */
        const val ERROR_ACL_NOENT : Int = 1881145346

        // TAG
        const val ERROR_ARG_NULL : Int = 1881145347
        /**
         * Continues that run: ERROR_ARG_NULL is 0x70200003 and this code is 0x70200004.
         * ERROR_ARG_NULL and ERROR_BUFFER_TOO_SMALL sit under TAG but are not tag-specific by
         * name.
         */
        const val ERROR_TAG_ACCESS_DENIED : Int = 1881145348
        const val ERROR_TAG_INVALID_TYPE : Int = 1881145349
        const val ERROR_TAG_INVALID_VALUE : Int = 1881145350
        const val ERROR_TAG_NOT_FOUND : Int = 1881145351
        const val ERROR_BUFFER_TOO_SMALL : Int = 1881145352

        // check
        const val ERROR_CHECK_INCORRECT : Int = 1881145353
        const val ERROR_CHECK_LOCKED : Int = 1881145354

        // data
        const val ERROR_DATA_INVALID : Int = 1881145355
        const val ERROR_DATA_SIZE : Int = 1881145356

        // function
        const val ERROR_FUNCTION_FAILED : Int = 1881145357
        /**
         * The function codes are 0x7020000D to 0x70200010, four consecutive values.
         */
        const val ERROR_FUNCTION_NOT_ALLOWED : Int = 1881145358
        const val ERROR_FUNCTION_NOT_IMPLEMENTED : Int = 1881145359
        const val ERROR_FUNCTION_UNKNOWN : Int = 1881145360

        // mechanism
        const val ERROR_INVALID_TEMPLATE : Int = 1881145361
        /**
         * The mechanism group runs from 0x70200011 to 0x7020001B and also holds the FS, path and
         * IO codes. These are distinct from the FSERROR_ and IOERROR_ blocks above.
         */
        const val ERROR_FS : Int = 1881145362
        const val ERROR_FS_PATH : Int = 1881145363
        const val ERROR_IO : Int = 1881145364
        const val ERROR_KEY_FUNCTION_NOT_PERMITTED : Int = 1881145365
        const val ERROR_KEY_SIZE : Int = 1881145366
        const val ERROR_KEY_TYPE : Int = 1881145367
        const val ERROR_KEY_WRAP_TYPE : Int = 1881145368
        const val ERROR_MECHANISM_INVALID : Int = 1881145369
        const val ERROR_MECHANISM_INVALID_PARAMETERS : Int = 1881145370
        const val ERROR_SIGNATURE_VERIFICATION_FAILED : Int = 1881145371

        // system
        const val ERROR_SYS_NOT_INITED : Int = 1881145372
        /**
         * Holds 1881145373 (0x7020001D), the last value of the 0x7020 run.
         */
        const val ERROR_SYS_RESOURCE_EXCEEDED : Int = 1881145373

        // custom IOReturn codes
        const val IORET_EOF : Int = 1882193921
        /**
         * IORET_EOF (1882193921) and IOERROR_EOF (1882193926) are different values in the same
         * 0x7030 block. A check for end of file must pick the one that the call in question
         * returns.
         */
        const val IORET_DATA_AVAILABLE : Int = 1882193922
    }
}
