/*
 * Empty FileProvider subclass; all behaviour comes from the androidx base.
 */
package com.lansavio.lansavio_logging

import androidx.core.content.FileProvider

class LoggingFileProvider : FileProvider() {
}
