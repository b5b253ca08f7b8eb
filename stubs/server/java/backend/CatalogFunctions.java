/*
 * Stand-in for the hotel backend's catalogue functions: home page, star levels, business areas, filters, hotel and
 * product lists and details, comments, likes, search hints, categories, ads and room prices.
 */
package backend;

class CatalogFunctions {

    CatalogFunctions(HotelServer server) {
        server.handle("sj_index", HotelServer::unknown);
        server.handle("getstarlevel", HotelServer::unknown);
        server.handle("getbussinessarea", HotelServer::unknown);
        server.handle("productbrandlist", HotelServer::unknown);
        server.handle("hotellist", HotelServer::unknown);
        server.handle("productlist", HotelServer::unknown);
        server.handle("productdetail", HotelServer::unknown);
        server.handle("sellerdetail", HotelServer::unknown);
        server.handle("spcommentlist", HotelServer::unknown);
        server.handle("sj_like", HotelServer::unknown);
        server.handle("findproduct", HotelServer::unknown);
        server.handle("hotsearch", HotelServer::unknown);
        server.handle("categorylist", HotelServer::unknown);
        server.handle("advlist", HotelServer::unknown);
        server.handle("findroomprice", HotelServer::unknown);
    }
}
