/*
 * Declares a one-method callback through which long-running operations report progress as a
 * message id plus a percentage, along with the ids it can carry. Going by the names, the top byte
 * of each id marks the operation: 0x01 firmware update, 0x02 synchronizing, 0x03 proofs, 0x04
 * activation and 0x05 factory reset.
 */
package com.zalvenix.k11.sdk

interface K11ProgressUpdate {
    companion object {
        const val MSG_UPDATING_FIRMWARE_START = 0x01000001
        /**
         * Evaluates to 0x01000011. The SE steps run from 0x01000011 to 0x01000013, the MCU steps
         * from 0x01000021 to 0x01000023, and the overall end is 0x01000100.
         */
        const val MSG_UPDATING_FIRMWARE_SE_START = 0x01000010 + 0x1
        const val MSG_UPDATING_FIRMWARE_SE_IN_PROGRESS = 0x01000010 + 0x1 + 0x1
        const val MSG_UPDATING_FIRMWARE_SE_END = 0x01000010 + 0x1 + 0x1 + 0x1
        const val MSG_UPDATING_FIRMWARE_MCU_START = 0x01000020 + 0x1
        const val MSG_UPDATING_FIRMWARE_MCU_IN_PROGRESS = 0x01000020 + 0x1 + 0x1
        const val MSG_UPDATING_FIRMWARE_MCU_END = 0x01000020 + 0x1 + 0x1 + 0x1
        const val MSG_UPDATING_FIRMWARE_END = 0x01000000 + 0x100

        const val MSG_SYNCHRONIZING_START = 0x02000001
        const val MSG_SYNCHRONIZING_FILE_IN_PROGRESS = 0x02000010 + 0x1 + 0x1
        const val MSG_SYNCHRONIZING_END = 0x02000000 + 0x100

        const val MSG_WRITING_ACTIVATION_SCRIPT_IN_PROGRESS = 0x04000001
        const val MSG_ACTIVATION_IN_PROGRESS = 0x04000000

        const val MSG_FACTORY_RESET_IN_PROGRESS = 0x05000000

        const val MSG_PROOFS_START = 0x03000001
        const val MSG_PROOFS_READING = 0x03000001 + 0x1
        const val MSG_PROOFS_SENDING = 0x03000001 + 0x1 + 0x1
        const val MSG_PROOFS_END = 0x03000001 + 0x1 + 0x1 + 0x1
    }

    fun onProgressUpdate(messageId: Int, percent: Int)
}
