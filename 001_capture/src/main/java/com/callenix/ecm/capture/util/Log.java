/*
 * Routes the capture code's log messages to a java.util.logging file logger, or to standard output
 * while no logger exists. instance must be called first to build that logger. Until then, or if
 * building it fails, error, warning and info print a level-tagged line, and debug prints only when
 * the log.level system property is FINE. The static _instance and file fields hold the shared
 * logger and its file handler, and close shuts that handler. LogFormatter writes each file record
 * as a timestamp, level and message on one CRLF-terminated line.
 */
package com.callenix.ecm.capture.util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class Log
{

   public static final String LOGGER_ID = "com.callenix.ecm.capture.util";
   static Logger _instance = null;
   static FileHandler file = null;


   /**
    * Each call adds a new FileHandler to the logger named logPackage and replaces the file field,
    * so after two calls close reaches only the latest handler. If getFileLogger throws, _instance
    * keeps its previous value.
    */
   public static void instance(String logPackage, String logName, int upperLimit, int instances, boolean overwrite, String logLevel) throws IOException
   {

      _instance = getFileLogger(logPackage, logName, upperLimit, instances, overwrite, logLevel);
   }


   //////////////////////////////
   // Logging methods
   /////////////////////////////

   public static void error(String msg)
   {
      if (_instance != null)
      {
         _instance.log(Level.SEVERE, msg);
      } else
      {
         println("[" + Level.SEVERE.getName() + "] " + msg);
      }
   }

   public static void exception(Throwable e)
   {
      if (_instance != null)
      {
         // Passing e as the thrown object lets LogFormatter append its message.
         _instance.log(Level.SEVERE, e.getMessage(), e);
      } else
      {
         println("[" + Level.SEVERE.getName() + "] " + e.getMessage());
         // The stack trace goes to standard error, while the tagged line goes to standard output.
         e.printStackTrace();
      }
   }

   public static void warning(String msg)
   {
      if (_instance != null)
      {

         _instance.log(Level.WARNING, msg);
      } else
      {
         println("[" + Level.WARNING.getName() + "] " + msg);
      }
   }

   public static void info(String msg)
   {
      if (_instance != null)
      {

         _instance.log(Level.INFO, msg);
      } else
      {
         println("[" + Level.INFO.getName() + "] " + msg);
      }
   }

   public static void debug(String msg)
   {
      if (_instance != null)
      {
         _instance.log(Level.FINE, msg);
      } else
      {
         // Without a logger, FINE output depends on the system property alone, and any value other
         // than exactly "FINE" suppresses it.
         String level = System.getProperty("log.level");
         if ((level == null) || (!level.equals(Level.FINE.getName())))
         {
            return;
         }
         println("[" + Level.FINE.getName() + "] " + msg);

      }
   }

   private static void println(String msg)
   {
      // Writes CRLF explicitly, so the line ending is the same on every platform.
      System.out.print(msg + "\r\n");
   }

   /**
    * Reads only the system property, not the level set on the file logger, so it can return false
    * while debug still writes to the file.
    */
   public static boolean isDebugOn()
   {
      String level = System.getProperty("log.level");
      if ((level != null) && (level.equals(Level.FINE.getName())))
      {
         return true;
      }
      return false;
   }

   /**
    * Only the handler is closed; _instance stays set, so later calls still go to the logger rather
    * than to standard output.
    */
   public static void close()
   {
      if (file != null)
      {
         file.close();
      }
   }

   ////////////////////////////////
   // Helper methods
   ///////////////////////////////

   static Logger getFileLogger(String logPackage, String logName, int upperLimit, int instances, boolean overwrite, String logLevel) throws IOException
   {

      // The fourth FileHandler argument is its append flag: true extends an existing log file and
      // false starts it over. upperLimit caps each file in bytes, and instances sets how many
      // files are rotated.
      file = new FileHandler(logName, upperLimit, instances, overwrite);
      file.setFormatter(new LogFormatter());
      // This local variable shadows the static field, and only instance stores the returned
      // logger. useParentHandlers is left at its default, so records also reach the parent
      // logger's handlers.
      Logger _instance = Logger.getLogger(logPackage);
      _instance.addHandler(file);

      if (logLevel != null)
      {
         // Level.parse takes names such as "FINE" or numeric strings and throws
         // IllegalArgumentException for anything else, by which point the handler has already been
         // added. When logLevel is null the logger keeps its inherited level.
         _instance.setLevel(Level.parse(logLevel));
      }

      return _instance;
   }


   static class LogFormatter extends Formatter
   {

      public String format(LogRecord record)
      {

         // A new SimpleDateFormat on each call means no formatter instance is shared between
         // threads; the pattern uses a 12-hour clock with an AM/PM marker.
         SimpleDateFormat dtFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
         StringBuffer sb = new StringBuffer(dtFormat.format(new Date(record.getMillis())));
         sb.append(" " + record.getLevel().getName() + " " + record.getMessage());

         Throwable t = record.getThrown();
         if (t != null)
         {
            sb.append("Exception: " + t.getMessage());
         }

         sb.append("\r\n");
         return sb.toString();
      }
   }
}
