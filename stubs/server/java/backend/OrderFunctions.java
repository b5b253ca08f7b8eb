/*
 * Stand-in for the hotel backend's address and order functions: addresses, placing and paying orders, order lists
 * and details, receipt, review, refund and deletion.
 */
package backend;

class OrderFunctions {

    OrderFunctions(HotelServer server) {
        server.handle("shaddresslist", HotelServer::unknown);
        server.handle("updateshaddress", HotelServer::unknown);
        server.handle("deleteshaddress", HotelServer::unknown);
        server.handle("sj_bornwxorder", HotelServer::unknown);
        server.handle("zfbordernotice", HotelServer::unknown);
        server.handle("sj_orderlist", HotelServer::unknown);
        server.handle("sj_orderdetail", HotelServer::unknown);
        server.handle("qrreceived", HotelServer::unknown);
        server.handle("auditorder", HotelServer::unknown);
        server.handle("refund", HotelServer::unknown);
        server.handle("deleteorder", HotelServer::unknown);
    }
}
