var page = sm("do_Page");

page.on("loaded", function () {
	print("index loaded with data: " + page.getData(), "index");
});
