/*
 * Keeps a local SQLite record of subscription orders in the database "IABV3Sub" at version 1. Its
 * one table holds a unique orderid, the signed data and the signature. saveSubscriptionPurchase
 * stores a new order only after the server accepts its receipt, saveOrder stores one directly
 * after a purchase, and removeStaleOrders deletes rows absent from the latest inventory. Each call
 * builds its own helper and opens the database itself.
 */
package com.galnenia.iruna_alpha.billing;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

final class OrderDbHelper extends SQLiteOpenHelper
{

    /**
     * The table name is concatenated into the SQL, while the row values are bound as parameters.
     */
    private static String tableName = "iabv3sub_tbl";

    /**
     * Private, so only the static methods below create instances.
     */
    private OrderDbHelper(Context context)
    {
        super(context, "IABV3Sub", null, 1);
    }

    /**
     * Returns 0 when the order is already stored or an error occurs, and 1 when it was not stored,
     * whether or not the server accepted it. A row is inserted only when registerReceipt returns
     * 0, so a rejected order is checked again on the next pass. The database stays open during
     * that blocking server call.
     */
    public static int saveSubscriptionPurchase(BillingHelper billinghelper, Context context, Purchase purchase)
    {
        int result = 0;
        try
        {
            SQLiteDatabase sqlitedatabase = (new OrderDbHelper(context)).getWritableDatabase();
            String s1 = purchase.orderId;
            // String.valueOf turns a null orderId into the text "null", so that text is what gets
            // looked up and stored.
            Cursor cursor = sqlitedatabase.rawQuery((new StringBuilder()).append("select * from ").append(tableName).append(" WHERE orderid==?").toString(), new String[] {
                String.valueOf(s1)
            });
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
            {
                BillingHelper.log("DEBUG", (new StringBuilder()).append("check localDB ").append(s1).append(" exist").toString());
                cursor.close();
                sqlitedatabase.close();
            } else
            {
                BillingHelper.log("DEBUG", (new StringBuilder()).append("check localDB ").append(s1).append(" not exist !").toString());
                String s = purchase.originalJson;
                String s2 = purchase.signature;
                if (billinghelper.registerReceipt(s, s2, "subs") == 0)
                {
                    sqlitedatabase.execSQL((new StringBuilder()).append("insert into ").append(tableName).append("(orderid,signeddata,signature)").append("values (?,?,?);").toString(), new Object[] {
                        String.valueOf(s1), String.valueOf(s), String.valueOf(s2)
                    });
                }
                cursor.close();
                sqlitedatabase.close();
                result = 1;
            }
        }
        catch (Throwable throwable)
        {
            // database errors are ignored
        }
        return result;
    }

    /**
     * Reads every orderid (column 0), gathers those not in list, closes the cursor, and then
     * deletes them. For example, rows {A, B} with list [A] delete B, and an empty list deletes
     * every row. Always returns 0.
     */
    public static int removeStaleOrders(BillingHelper billinghelper, Context context, List list)
    {
        try
        {
            BillingHelper.log("DEBUG", "---deleteLocalDB start");
            OrderDbHelper orderdbhelper = new OrderDbHelper(context);
            List list1 = new ArrayList<Object>();
            list1.clear();
            SQLiteDatabase sqlitedatabase = orderdbhelper.getWritableDatabase();
            Cursor cursor = sqlitedatabase.rawQuery((new StringBuilder()).append("select * from ").append(tableName).toString(), null);
            for (boolean flag = cursor.moveToFirst(); flag; flag = cursor.moveToNext())
            {
                String s1 = cursor.getString(0);
                BillingHelper.log("DEBUG", (new StringBuilder()).append("orderid= ").append(s1).toString());
                Iterator iterator = list.iterator();
                boolean flag1 = false;
                while (iterator.hasNext()) 
                {
                    // The whole list is scanned for each row, even after a match.
                    String s2 = (String)iterator.next();
                    BillingHelper.log("DEBUG", (new StringBuilder()).append("local id= ").append(s2).toString());
                    if (s1.equals(s2))
                    {
                        flag1 = true;
                    }
                }
                if (!flag1)
                {
                    list1.add(s1);
                }
            }

            cursor.close();
            for (Iterator iterator1 = list1.iterator(); iterator1.hasNext();)
            {
                String s = (String)iterator1.next();
                sqlitedatabase.delete(tableName, "orderid =?", new String[] {
                    String.valueOf(s)
                });
            }

            sqlitedatabase.close();
            BillingHelper.log("DEBUG", "---deleteLocalDB end");
        }
        catch (Throwable throwable)
        {
            // database errors are ignored
        }
        return 0;
    }

    /**
     * Stores a receipt with the orderId taken from its JSON, using optString, which gives "" when
     * the field is absent. A second insert with the same orderid breaks the UNIQUE constraint, and
     * the throwable is swallowed, so saving an order twice has no effect.
     */
    public static void saveOrder(Context context, String s, String s1)
    {
        try
        {
            SQLiteDatabase sqlitedatabase = (new OrderDbHelper(context)).getWritableDatabase();
            String s2 = (new JSONObject(s)).optString("orderId");
            sqlitedatabase.execSQL((new StringBuilder()).append("insert into ").append(tableName).append("(orderid,signeddata,signature)").append("values (?,?,?);").toString(), new Object[] {
                s2, s, s1
            });
            sqlitedatabase.close();
            return;
        }
        catch (Throwable throwable)
        {
            return;
        }
    }

    /**
     * Called when the database is first opened; a failure to create the table is only logged.
     */
    @Override
    public final void onCreate(SQLiteDatabase sqlitedatabase)
    {
        try
        {
            sqlitedatabase.execSQL((new StringBuilder()).append("create table ").append(tableName).append("(orderid text UNIQUE,signeddata text,signature text);").toString());
            return;
        }
        catch (SQLException sqlexception)
        {
            Log.d("DEBUG", "DB create error.");
        }
        return;
    }

    /**
     * Does nothing, because the version is fixed at 1.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j)
    {
    }
}
