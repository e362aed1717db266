/*
 * Binder contract with one call, basicTypes(String), in the shape generated from AIDL. Stub is the
 * receiving side: onTransact checks the descriptor token, reads the string and calls the
 * implementation. Proxy is the calling side: it writes the token and string into a Parcel, sends
 * it through the remote binder and falls back to a static default implementation when the
 * transaction is not handled. asInterface chooses between the local object and a new Proxy, and
 * Default supplies a no-op implementation.
 */
package velsania.wikibank;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//通过aidl生成
public interface IMyAidlInterface extends android.os.IInterface {
    //定义的抽象类，提供给具体的实现类去实现
    public abstract class Stub extends android.os.Binder implements IMyAidlInterface {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
         * so both sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "velsania.wikibank.IMyAidlInterface";
        // 意思就是将两个类联系在一起，换句话说，就是需要实现该接口的方法被哪个类实现了
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        // 返回远程服务对象，如果不一样，就需要重新获取代理对象了
        public static IMyAidlInterface asInterface(android.os.IBinder obj) {

            // 如果是null，返回null
            if ((obj == null)) {
                return null;
            }

            // 试图获取一个存在的对象
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            // Same-process callers get the Stub itself, so calls skip parceling.
            if (((iin != null) && (iin instanceof IMyAidlInterface))) {
                // 如果不为空说明是一个对象，并且是本地的对象，
                // 不需要序列化直接使用该对象的方法
                return ((IMyAidlInterface) iin);
            }
            // 如果为空说明是一个远程代理对象，该对象是需要序列化的
            return new velsania.wikibank.IMyAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                                  android.os.Parcel reply, int flags) throws android.os.RemoteException {

            switch (code) {
                // Answers the framework's descriptor query so callers can verify which interface
                // this binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_basicTypes: {
                    // Rejects a parcel whose interface token does not match DESCRIPTOR before
                    // reading arguments.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.basicTypes(_arg0);
                    // Marks success so the caller's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * The only method code; Proxy and onTransact must agree on it.
         */
        static final int TRANSACTION_basicTypes = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Only the first non-null implementation is kept; later calls return false and change
         * nothing.
         */
        public static boolean setDefaultImpl(velsania.wikibank.IMyAidlInterface impl) {
            if (velsania.wikibank.IMyAidlInterface.Stub.Proxy.sDefaultImpl == null && impl != null) {
                velsania.wikibank.IMyAidlInterface.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static velsania.wikibank.IMyAidlInterface getDefaultImpl() {
            return velsania.wikibank.IMyAidlInterface.Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements IMyAidlInterface {

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            //重写接口方法，使其实现自定义的功能
            @Override
            public void basicTypes(java.lang.String R) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(R);
                    // A false result means the remote did not handle the code; the call then goes
                    // to the default implementation if one is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_basicTypes,_data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().basicTypes(R);
                        return;
                    }
                    //读取异常
                    _reply.readException();
                } finally {
                    //回收
                    _reply.recycle();
                    // Both parcels are returned to the pool in finally, including on the early
                    // return and on exceptions.
                    _data.recycle();
                }
            }

            /**
             * Static, so one default implementation serves all Proxy instances.
             */
            public static velsania.wikibank.IMyAidlInterface sDefaultImpl;
        }
    }

    //实现封装好的功能方法，即方法的申明
    void basicTypes(String s) throws RemoteException;

    //Default接口會实现接口（如需要）和方法的默认实现
    class Default implements IMyAidlInterface {
        @Override
        public android.os.IBinder asBinder() {
            // Default has no binder, so it is only usable as a local fallback, and its call does
            // nothing.
            return null;
        }

        @Override
        public void basicTypes(String R) throws RemoteException {
        }
    }


}
