var global = sm("do_Global");
var app = sm("do_App");

global.on("launch", function (data) {
	print(data, "launch");
});

app.on("loaded", function () {
	app.openPage({ source: "source://view/index.ui", data: "hello from app.js" });
});
