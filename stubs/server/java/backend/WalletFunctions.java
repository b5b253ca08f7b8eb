/*
 * Stand-in for the hotel backend's wallet, referral and coin functions: wallet summary, balance log, withdrawals,
 * bank card, recharge, referral code and members, coins.
 */
package backend;

class WalletFunctions {

    WalletFunctions(HotelServer server) {
        server.handle("myfxsituation", HotelServer::unknown);
        server.handle("myinoutdetail", HotelServer::unknown);
        server.handle("mytxlist", HotelServer::unknown);
        server.handle("applytx", HotelServer::unknown);
        server.handle("bindbank", HotelServer::unknown);
        server.handle("charge", HotelServer::unknown);
        server.handle("refercode", HotelServer::unknown);
        server.handle("myvip", HotelServer::unknown);
        server.handle("vipdetail", HotelServer::unknown);
        server.handle("getviplog", HotelServer::unknown);
        server.handle("mygold", HotelServer::unknown);
        server.handle("getmycointlog", HotelServer::unknown);
    }
}
